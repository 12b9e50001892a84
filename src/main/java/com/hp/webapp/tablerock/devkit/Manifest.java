package com.hp.webapp.tablerock.devkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The manifest file: sections headed "[name]", each with key=value lines. Building a Manifest
 * reads the file; getSection then returns a section's entries keyed by Integer 0..n-1 in file
 * order.
 */
public class Manifest {

    /** One key=value line of a section. */
    public static class ManifestElement {
        public String m_sKey;
        public String m_sValue;

        public ManifestElement(String key, String value) {
            m_sKey = key;
            m_sValue = value;
        }
    }

    private static Hashtable s_sections = new Hashtable();

    /**
     * Reads the manifest from basePath, or from docPath when basePath has none.
     */
    public Manifest(String fileName, String basePath, String docPath) {
        File file = new File(basePath == null ? "" : basePath, fileName);
        if (!file.exists() && docPath != null)
            file = new File(docPath, fileName);
        Hashtable sections = new Hashtable();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            Hashtable section = null;
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new Hashtable();
                    sections.put(line.substring(1, line.length() - 1).trim(), section);
                    continue;
                }
                int eq = line.indexOf('=');
                if (section == null || eq < 0)
                    continue;
                section.put(new Integer(section.size()),
                        new ManifestElement(line.substring(0, eq).trim(), line.substring(eq + 1).trim()));
            }
            in.close();
            setSections(sections);
        }
        catch (IOException e) {
            DebugOutput.println("Manifest: cannot read " + file + ": " + e.getMessage(), 1);
        }
    }

    private static synchronized void setSections(Hashtable sections) {
        s_sections = sections;
    }

    /** Returns the named section, or null when the manifest has none of that name. */
    public static synchronized Hashtable getSection(String name) {
        return (Hashtable) s_sections.get(name);
    }
}
