package com.hp.webapp.tablerock.devkit;

import java.util.Map;

/**
 * An XML attribute fetched from its device over HTTP (e.g. the device information XML), flattened
 * like XMLAttribute. m_updateTarget is its device path ("/hp/device/..."; a path without a
 * leading slash is taken under /hp/device/); update fetches it again and sets the last error
 * when the device does not deliver it. It extends XMLAttribute, so code that casts the device
 * information attribute to either class works.
 * MapAttribute also hands one of these, holding the polled XML, to its listeners.
 */
public class DynXMLAttribute extends XMLAttribute {

    protected Device m_device;

    /** Fetches the XML at the path from the device. */
    public DynXMLAttribute(Device device, String path) {
        m_device = device;
        m_updateTarget = path;
        update("Complete", path);
    }

    /** An attribute holding XML already fetched from the device (for MapAttribute's polling). */
    DynXMLAttribute(Device device, String path, Map values) {
        m_device = device;
        m_updateTarget = path;
        m_Tree.putAll(values);
    }

    /** Copy constructor. */
    public DynXMLAttribute(DynXMLAttribute attribute) {
        super(attribute);
        m_device = attribute.m_device;
    }

    protected String read(String target, Map values) {
        return XMLAttributeHandler.readFromDevice(m_device, target, values);
    }

    public Attribute duplicate() {
        return new DynXMLAttribute(this);
    }
}
