package com.hp.webapp.tablerock.devkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The base of the device framework's attributes: a tree of named elements (dotted names such as
 * "category.0.position.1.title") with listeners that are told when an element changes.
 * Subclasses that talk to a device override getDynElement, setMultipleElements and update.
 */
public class Attribute {

    /** element name -> value */
    protected TreeMap m_Tree = new TreeMap();

    /** the element change listeners */
    protected ElementChangeHandler m_handler = new ElementChangeHandler();

    /** where update reads the attribute from */
    public String m_updateTarget;

    /** the GlobalStrings key of the last error, or null */
    protected String m_lastError;

    public Attribute() {
    }

    /** Copies the elements and the update target of another attribute. */
    public Attribute(Attribute attribute) {
        if (attribute != null) {
            synchronized (attribute) {
                m_Tree.putAll(attribute.m_Tree);
            }
            m_updateTarget = attribute.m_updateTarget;
        }
    }

    public synchronized Object getElement(String name) {
        if (name == null)
            return null;
        return m_Tree.get(name);
    }

    public synchronized void setElement(String name, Object value) {
        if (value == null)
            m_Tree.remove(name);
        else
            m_Tree.put(name, value);
    }

    /** Returns the element name + "." + index, or name alone when index is null. */
    public Object getDynElement(String name, String index) {
        return getElement(index == null ? name : name + "." + index);
    }

    /** Returns {name, value} of the element that follows the given name, or null at the end. */
    public synchronized Object[] getNextElement(String name) {
        SortedMap tail = m_Tree.tailMap(name + "\0");
        if (tail.isEmpty())
            return null;
        Object next = tail.firstKey();
        return new Object[] { next, m_Tree.get(next) };
    }

    public synchronized boolean setMultipleElements(Map elements) {
        Iterator it = elements.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            setElement((String) entry.getKey(), entry.getValue());
        }
        return true;
    }

    /** Returns the full names that start with the prefix (all names when it is null), in order. */
    public synchronized Iterator getNameIterator(String prefix) {
        List names = new ArrayList();
        Iterator it = (prefix == null ? m_Tree : m_Tree.tailMap(prefix)).keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            if (prefix != null && !name.startsWith(prefix))
                break;
            names.add(name);
        }
        return names.iterator();
    }

    /** Reads the attribute again from its target. The base has nothing to read. */
    public boolean update(String mode, String target) {
        return true;
    }

    public String getLastError() {
        return m_lastError;
    }

    protected void setLastError(String error) {
        m_lastError = error;
    }

    /** Returns a copy of this attribute; each subclass makes its own. */
    public Attribute duplicate() {
        return null;
    }

    /**
     * Registers the listener for the named elements.
     *
     * @return the current values of those elements that are set
     */
    public Map addElementChangeListener(ElementChangeListener listener, Set names) throws ElementChangeListenerException {
        m_handler.addElementChangeListener(listener, names);
        Map current = new HashMap();
        if (names != null) {
            Iterator it = names.iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                Object value = getElement(name);
                if (value != null)
                    current.put(name, value);
            }
        }
        return current;
    }

    public void removeElementChangeListener(ElementChangeListener listener) {
        m_handler.removeElementChangeListener(listener);
    }

    public void removeElementChangeListener(ElementChangeListener listener, Set names) {
        m_handler.removeElementChangeListener(listener, names);
    }

    public void fireElementChangeEvent(String name, Object oldValue, Object newValue) {
        m_handler.fireElementChangeEvent(this, name, oldValue, newValue);
    }
}
