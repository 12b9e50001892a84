/*
 * Reads and rewrites the device list. getDevices parses each line of the file into a four-string
 * array; addDevice reads that list, changes or extends it, then write replaces the whole file.
 * Both public methods are synchronized on the instance, so one add's read-modify-write cannot
 * interleave with another; the context passed to the constructor is not used.
 */
package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * The list of devices the program manages, kept in the settings file WEB-INF/devices.txt under
 * HomePath. Each line is
 * address=product,connection[,queue;queue...], for example
 * 127.0.0.1:5231=xmlprinter,NetworkEX,Office Printer
 */
public class EnumerationData {

    private File m_file;

    public EnumerationData(ServletContext context) {
        m_file = new File(Preferences.getValue("HomePath") + "WEB-INF/devices.txt");
    }

    /** Returns one String[]{address, product, connection, queues} per listed device. */
    public synchronized List getDevices() {
        List devices = new ArrayList();
        // A missing file means no devices, not an error.
        if (!m_file.exists())
            return devices;
        try {
            Iterator it = Preferences.read(m_file).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // The limit 3 keeps commas inside the queue part, so "xmlprinter,NetworkEX,Office
                // Printer" gives three parts, while a value naming only a product gives one part
                // and is skipped below.
                String[] parts = ((String) entry.getValue()).split(",", 3);
                if (parts.length < 2)
                    continue;
                devices.add(new String[] { (String) entry.getKey(), parts[0].trim(), parts[1].trim(),
                        parts.length > 2 ? parts[2].trim() : "" });
            }
        }
        catch (IOException e) {
            // The read fails before any entry is added, so the list comes back empty.
            DebugOutput.println("EnumerationData: cannot read " + m_file + ": " + e.getMessage(), 1);
        }
        return devices;
    }

    /**
     * Adds a device to the list, or gives a listed one the queue name; returns true when the
     * file changed.
     */
    public synchronized boolean addDevice(String address, String product, String connection, String queue) {
        List devices = getDevices();
        Iterator it = devices.iterator();
        while (it.hasNext()) {
            String[] device = (String[]) it.next();
            if (device[0].equals(address)) {
                // Wrapping both sides in semicolons matches whole queue names only: with queues
                // "A;Office Printer", queue "Office" is not found and is appended, giving
                // "A;Office Printer;Office". A null queue for a listed device changes nothing.
                if (queue == null || (";" + device[3] + ";").indexOf(";" + queue + ";") >= 0)
                    return false;
                device[3] = device[3].length() == 0 ? queue : device[3] + ";" + queue;
                return write(devices);
            }
        }
        // Product and connection are used only for a new address; for a listed one they are
        // ignored.
        devices.add(new String[] { address, product, connection, queue == null ? "" : queue });
        return write(devices);
    }

    private boolean write(List devices) {
        try {
            m_file.getParentFile().mkdirs();
            PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(m_file), "UTF-8"));
            Iterator it = devices.iterator();
            while (it.hasNext()) {
                String[] device = (String[]) it.next();
                // The queue part is always written, so a device without queues is saved with a
                // trailing comma, which getDevices reads back as an empty queue string.
                out.println(device[0] + "=" + device[1] + "," + device[2] + "," + device[3]);
            }
            out.close();
            return true;
        }
        catch (IOException e) {
            DebugOutput.println("EnumerationData: cannot write " + m_file + ": " + e.getMessage(), 1);
            return false;
        }
    }
}
