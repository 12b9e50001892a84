package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps settings and data across runs: each object is serialized to a file under
 * path + "persist/", named after the object's name and, when given, the device and the client
 * it belongs to.
 */
public class PersistenceManager {

    private static String s_path = "";

    public static synchronized void SetPath(String path) {
        s_path = path.replace('\\', '/');
        if (!s_path.endsWith("/"))
            s_path = s_path + "/";
        new File(s_path + "persist").mkdirs();
    }

    private static File fileFor(String name, String device, String client) {
        StringBuffer fileName = new StringBuffer(name);
        if (device != null)
            fileName.append("@").append(device);
        if (client != null)
            fileName.append("@").append(client);
        String safe = fileName.toString().replaceAll("[^A-Za-z0-9._@-]", "_");
        return new File(s_path + "persist", safe + ".ser");
    }

    public static Object GetObject(String name) {
        return GetObject(name, null, null);
    }

    public static Object GetObject(String name, String device) {
        return GetObject(name, device, null);
    }

    /** Returns the saved object, or null when none is saved or it cannot be read. */
    public static synchronized Object GetObject(String name, String device, String client) {
        File file = fileFor(name, device, client);
        if (!file.exists())
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            }
            finally {
                in.close();
            }
        }
        catch (Exception e) {
            DebugOutput.println("PersistenceManager: cannot read " + file + ": " + e, 1);
            return null;
        }
    }

    public static void SaveObject(String name, Object value) {
        SaveObject(name, value, null, null);
    }

    public static void SaveObject(String name, Object value, String device) {
        SaveObject(name, value, device, null);
    }

    public static synchronized void SaveObject(String name, Object value, String device, String client) {
        File file = fileFor(name, device, client);
        try {
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
            out.close();
        }
        catch (Exception e) {
            String message = "PersistenceManager: cannot save " + file + ": " + e;
            DebugOutput.println(message, 1);
            LogFile.msg(message);
        }
    }

    public static boolean DeleteObject(String name) {
        return DeleteObject(name, null, null);
    }

    public static boolean DeleteObject(String name, String device) {
        return DeleteObject(name, device, null);
    }

    /** Deletes the saved object; returns true when there was one and it is gone. */
    public static synchronized boolean DeleteObject(String name, String device, String client) {
        return fileFor(name, device, client).delete();
    }
}
