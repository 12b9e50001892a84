package com.hp.webapp.tablerock.devkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * The program's settings, read from a file of key=value lines (lines starting with # are
 * comments). "HomePath" defaults to the web application's root and always ends with a slash.
 */
public class Preferences {

    private static Hashtable s_values = new Hashtable();

    /**
     * Reads the settings file.
     *
     * @param fileName the settings file
     * @param homePath the web application's root, used when the file names no HomePath
     */
    public static synchronized void load(String fileName, String homePath) {
        Hashtable values = new Hashtable();
        try {
            values.putAll(read(new File(fileName)));
        }
        catch (IOException e) {
            DebugOutput.println("Preferences: cannot read " + fileName + ": " + e.getMessage(), 1);
        }
        String home = (String) values.get("HomePath");
        if (home == null || home.length() == 0)
            home = homePath;
        if (home != null) {
            home = home.replace('\\', '/');
            if (!home.endsWith("/"))
                home = home + "/";
            values.put("HomePath", home);
        }
        s_values = values;
    }

    /**
     * Reads a file of key=value lines (UTF-8; blank lines, lines starting with # and lines
     * without = are skipped), keys and values trimmed, in file order.
     */
    public static LinkedHashMap read(File file) throws IOException {
        LinkedHashMap values = new LinkedHashMap();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.length() == 0 || line.startsWith("#") || eq < 0)
                    continue;
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        finally {
            in.close();
        }
        return values;
    }

    /** Returns the value of a setting, or null when it is not set. */
    public static Object getValue(String key) {
        return s_values.get(key);
    }

    /** Returns the value of a setting as an int, or the default when it is not set or not a number. */
    public static int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(((String) s_values.get(key)).trim());
        }
        catch (Exception e) {
            return defaultValue;
        }
    }
}
