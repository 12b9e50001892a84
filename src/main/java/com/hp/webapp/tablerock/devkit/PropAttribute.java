package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.io.IOException;

/**
 * An attribute read from a properties file of key=value lines (e.g. defaults/mimetypes.txt,
 * file extension = MIME type). Keys and values are Strings. A file that cannot be read gives an
 * empty attribute with the last error res_err_file_not_found.
 */
public class PropAttribute extends Attribute {

    public PropAttribute(String fileName) {
        m_updateTarget = fileName;
        try {
            m_Tree.putAll(Preferences.read(new File(fileName)));
        }
        catch (IOException e) {
            DebugOutput.println("PropAttribute: cannot read " + fileName + ": " + e.getMessage(), 3);
            setLastError("res_err_file_not_found");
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
