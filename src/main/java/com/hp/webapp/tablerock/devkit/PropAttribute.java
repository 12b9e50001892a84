package com.hp.webapp.tablerock.devkit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * An attribute read from a properties file of key=value lines (e.g. defaults/mimetypes.txt,
 * file extension = MIME type). Keys and values are Strings. A file that cannot be read gives an
 * empty attribute with the last error res_err_file_not_found.
 */
public class PropAttribute extends Attribute {

    public PropAttribute(String fileName) {
        m_updateTarget = fileName;
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            props.load(in);
        }
        catch (IOException e) {
            DebugOutput.println("PropAttribute: cannot read " + fileName + ": " + e.getMessage(), 3);
            setLastError("res_err_file_not_found");
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                }
            }
        }
        Iterator it = props.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            m_Tree.put(key.trim(), props.getProperty(key).trim());
        }
    }

    /** Copy constructor. */
    public PropAttribute(PropAttribute attribute) {
        super(attribute);
        setLastError(attribute.getLastError());
    }

    public Attribute duplicate() {
        return new PropAttribute(this);
    }
}
