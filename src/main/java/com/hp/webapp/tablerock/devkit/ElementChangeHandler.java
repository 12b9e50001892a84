package com.hp.webapp.tablerock.devkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the element change listeners, each with the set of element names it listens to, and
 * fires the changes of those elements to them.
 */
public class ElementChangeHandler {

    /** listener -> Set of element names */
    protected Map m_listeners = new LinkedHashMap();

    /**
     * Registers the listener for the given element names (added to those it already has).
     *
     * @return a map for the current values of those names; empty here
     */
    public Map addElementChangeListener(ElementChangeListener listener, Set names) throws ElementChangeListenerException {
        if (listener == null)
            throw new ElementChangeListenerException("No listener");
        synchronized (m_listeners) {
            Set current = (Set) m_listeners.get(listener);
            if (current == null) {
                current = new HashSet();
                m_listeners.put(listener, current);
            }
            if (names != null)
                current.addAll(names);
        }
        return new HashMap();
    }

    public void removeElementChangeListener(ElementChangeListener listener) {
        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }

    /** Stops the listener listening to the given names; it is dropped when no name is left. */
    public void removeElementChangeListener(ElementChangeListener listener, Set names) {
        synchronized (m_listeners) {
            Set current = (Set) m_listeners.get(listener);
            if (current == null)
                return;
            if (names != null)
                current.removeAll(names);
            if (current.isEmpty())
                m_listeners.remove(listener);
        }
    }

    public boolean hasListeners() {
        synchronized (m_listeners) {
            return !m_listeners.isEmpty();
        }
    }

    /** Calls each listener registered for the element name with the change. */
    public void fireElementChangeEvent(Object source, String name, Object oldValue, Object newValue) {
        Map copy;
        synchronized (m_listeners) {
            copy = new LinkedHashMap(m_listeners);
        }
        ElementChangeEvent event = new ElementChangeEvent(source, name, oldValue, newValue);
        Iterator it = copy.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((Set) entry.getValue()).contains(name)) {
                try {
                    ((ElementChangeListener) entry.getKey()).elementChange(event);
                }
                catch (RuntimeException e) {
                    DebugOutput.println("ElementChangeHandler: listener failed on " + name + ": " + e, 1);
                    DebugOutput.printStackTrace(e, 3);
                }
            }
        }
    }
}
