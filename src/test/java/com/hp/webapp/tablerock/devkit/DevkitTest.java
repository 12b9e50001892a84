package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.junit.Test;

/**
 * The start-up rules: manifest sections, settings, persistence keys and element change events.
 */
public class DevkitTest {

    private static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }

    @Test
    public void manifestSectionsKeepFileOrder() throws Exception {
        File dir = Files.createTempDirectory("manifest").toFile();
        write(dir, "manifest.txt", "# comment\n[managers]\nmanager=a.B\nsecond=c.D\n[version]\nToolbox=2.0\n");
        new Manifest("manifest.txt", dir.getPath(), null);
        Hashtable managers = Manifest.getSection("managers");
        assertEquals(2, managers.size());
        assertEquals("a.B", ((Manifest.ManifestElement) managers.get(new Integer(0))).m_sValue);
        assertEquals("second", ((Manifest.ManifestElement) managers.get(new Integer(1))).m_sKey);
        assertNull(Manifest.getSection("missing"));
    }

    @Test
    public void preferencesDefaultHomePathToTheRootWithASlash() throws Exception {
        File dir = Files.createTempDirectory("prefs").toFile();
        File prefs = write(dir, "preferences.txt", "#HOOKED_TO_STATUSCLIENT=true\nHOOKED_TO_STATUSCLIENT = false\nbad line\n");
        Preferences.load(prefs.getPath(), "/web/root");
        assertEquals("/web/root/", Preferences.getValue("HomePath"));
        assertEquals("false", Preferences.getValue("HOOKED_TO_STATUSCLIENT"));
        assertNull(Preferences.getValue("bad line"));
    }

    @Test
    public void persistenceIsKeyedByNameDeviceAndClient() throws Exception {
        PersistenceManager.SetPath(Files.createTempDirectory("persist").toString());
        PersistenceManager.SaveObject("alwaysTextOnly", "true", "127.0.0.1:80", "client1");
        PersistenceManager.SaveObject("alwaysTextOnly", "false", "127.0.0.1:80");
        assertEquals("true", PersistenceManager.GetObject("alwaysTextOnly", "127.0.0.1:80", "client1"));
        assertEquals("false", PersistenceManager.GetObject("alwaysTextOnly", "127.0.0.1:80"));
        assertNull(PersistenceManager.GetObject("alwaysTextOnly", "127.0.0.1:80", "client2"));
        assertTrue(PersistenceManager.DeleteObject("alwaysTextOnly", "127.0.0.1:80", "client1"));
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
        assertEquals("x", attribute.addElementChangeListener(listener, new HashSet(Arrays.asList(new String[] { "a.1", "b" }))).get("a.1"));
        attribute.fireElementChangeEvent("a.1", null, "y");
        attribute.fireElementChangeEvent("c", null, "z");
        attribute.removeElementChangeListener(listener, new HashSet(Arrays.asList(new String[] { "a.1" })));
        attribute.fireElementChangeEvent("a.1", null, "w");
        attribute.fireElementChangeEvent("b", null, "v");
        assertEquals("a.1=y;b=v;", heard.toString());

        attribute.setElement("a.2", "q");
        attribute.setElement("ab", "r");
        Iterator names = attribute.getNameIterator("a.");
        assertEquals("a.1", names.next());
        assertEquals("a.2", names.next());
        assertFalse(names.hasNext());
    }
}
