package com.hp.webapp.tablerock.devkit;

import java.util.HashMap;
import java.util.Map;

/**
 * An attribute read from an XML file, flattened to dotted names
 * (see XMLAttributeHandler: root dropped, "index" attributes added after the element name,
 * other attributes as "path.attrName", text under the path). m_updateTarget is the document
 * it was read from; update reads it again. A failed read leaves the elements as they were and
 * sets the last error (res_err_file_not_found or res_parse_failed).
 */
public class XMLAttribute extends Attribute {

    /** For subclasses that read their document themselves. */
    protected XMLAttribute() {
    }

    /** Reads the XML file. */
    public XMLAttribute(String fileName) {
        m_updateTarget = fileName;
        update("Complete", fileName);
    }

    /** Copy constructor. */
    public XMLAttribute(XMLAttribute attribute) {
        super(attribute);
        setLastError(attribute.getLastError());
    }

    /**
     * Reads the document again. "Complete" replaces all elements; any other mode adds the read
     * elements to those there are.
     *
     * @param mode   "Complete" or another mode
     * @param target the file to read; null reads m_updateTarget
     * @return whether the document was read
     */
    public boolean update(String mode, String target) {
        if (target == null)
            target = m_updateTarget;
        Map values = new HashMap();
        String error = read(target, values);
        if (error != null) {
            setLastError(error);
            return false;
        }
        synchronized (this) {
            if ("Complete".equals(mode))
                m_Tree.clear();
            m_Tree.putAll(values);
        }
        m_updateTarget = target;
        setLastError(null);
        return true;
    }

    /**
     * Reads the target into the map.
     *
     * @return null when read, else the GlobalStrings key of the error
     */
    protected String read(String target, Map values) {
        return XMLAttributeHandler.readFile(target, values);
    }

    public Attribute duplicate() {
        return new XMLAttribute(this);
    }
}
