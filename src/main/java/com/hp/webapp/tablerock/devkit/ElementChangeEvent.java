package com.hp.webapp.tablerock.devkit;

import java.util.EventObject;

/**
 * Tells a listener that an element changed: its name, old value and new value.
 */
public class ElementChangeEvent extends EventObject {

    private String m_elemName;
    private Object m_oldValue;
    private Object m_newValue;

    public ElementChangeEvent(Object source, String elemName, Object oldValue, Object newValue) {
        super(source);
        m_elemName = elemName;
        m_oldValue = oldValue;
        m_newValue = newValue;
    }

    public String getElemName() {
        return m_elemName;
    }

    public Object getOldValue() {
        return m_oldValue;
    }

    public Object getNewValue() {
        return m_newValue;
    }
}
