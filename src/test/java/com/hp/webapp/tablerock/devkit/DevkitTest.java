/*
 * Checks two devkit rules without a server. PersistenceManager keeps values per name and device,
 * and optionally per client, under a path that must be set first. Attribute delivers change events
 * only to listeners registered for that element name, and lists element names by prefix.
 */
package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;

/**
 * The rules the jobs rest on: persistence keys (per device and per client) and element change events.
 */
public class DevkitTest {

    @Test
    public void persistenceIsKeyedByNameDeviceAndClient() throws Exception {
        // SetPath comes first, so every save goes to a fresh temporary folder.
        PersistenceManager.SetPath(Files.createTempDirectory("persist").toString());
        PersistenceManager.SaveObject("alwaysTextOnly", "true", "127.0.0.1:80", "client1");
        // The save without a client is a separate entry from the client1 save above.
        PersistenceManager.SaveObject("alwaysTextOnly", "false", "127.0.0.1:80");
        assertEquals("true", PersistenceManager.GetObject("alwaysTextOnly", "127.0.0.1:80", "client1"));
        assertEquals("false", PersistenceManager.GetObject("alwaysTextOnly", "127.0.0.1:80"));
        // An unknown client gets null and does not fall back to the value stored without a client.
        assertNull(PersistenceManager.GetObject("alwaysTextOnly", "127.0.0.1:80", "client2"));
        assertTrue(PersistenceManager.DeleteObject("alwaysTextOnly", "127.0.0.1:80", "client1"));
        // The second delete returns false because nothing is left under that key.
        assertFalse(PersistenceManager.DeleteObject("alwaysTextOnly", "127.0.0.1:80", "client1"));
        assertEquals("false", PersistenceManager.GetObject("alwaysTextOnly", "127.0.0.1:80"));
    }

    @Test
    public void listenersGetOnlyTheElementsTheyRegisteredFor() throws Exception {
        Attribute attribute = new Attribute();
        attribute.setElement("a.1", "x");
        final StringBuffer heard = new StringBuffer();
        ElementChangeListener listener = new ElementChangeListener() {
            public void elementChange(ElementChangeEvent event) {
                heard.append(event.getElemName()).append('=').append(event.getNewValue()).append(';');
            }
        };
        // Registering returns the current values of the registered names, here x for a.1.
        assertEquals("x", attribute.addElementChangeListener(listener, new HashSet(Arrays.asList(new String[] { "a.1", "b" }))).get("a.1"));
        attribute.fireElementChangeEvent("a.1", null, "y");
        // c was never registered, so the listener does not hear it.
        attribute.fireElementChangeEvent("c", null, "z");
        attribute.removeElementChangeListener(listener, new HashSet(Arrays.asList(new String[] { "a.1" })));
        // After removal, a.1 is no longer heard, while b still is.
        attribute.fireElementChangeEvent("a.1", null, "w");
        attribute.fireElementChangeEvent("b", null, "v");
        assertEquals("a.1=y;b=v;", heard.toString());

        attribute.setElement("a.2", "q");
        attribute.setElement("ab", "r");
        // Prefix a. matches a.1 and a.2 but not ab, and the assertions expect them in that order.
        Iterator names = attribute.getNameIterator("a.");
        assertEquals("a.1", names.next());
        assertEquals("a.2", names.next());
        assertFalse(names.hasNext());
    }
}
