package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the desktop status client (a desktop program outside this one). It connects to
 * the Toolbox's status client port on 127.0.0.1, names itself (by its address) and its locale, reports its
 * printers (address, product folder, connection, print queue), sends ENUMERATION_CHANGED and
 * queue status blocks "STATUS=..\nQUEUE=..\nARGS=..\nDEV=..\n", and prints every block it
 * receives (alert pop-ups, their clearings, listener status), also keeping them for tests.
 * The wire format is in README ("Status client wire format"). On the console (see console())
 * a person types "PRINTING <queue>", "PAUSED <queue>", "IDLE <queue>" or "ENUMERATION_CHANGED".
 */
public class StatusClientStandIn {

    private final String locale;
    private Socket socket;
    private Writer out;
    /** print queue -> printer address */
    private final Map<String, String> queues = new HashMap<String, String>();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    public StatusClientStandIn(String locale) {
        this.locale = locale;
    }

    /** Connects to 127.0.0.1:port and names the client (by its address) and its locale. */
    public StatusClientStandIn connect(int port) throws IOException {
        socket = new Socket("127.0.0.1", port);
        out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        Thread reader = new Thread("StatusClientStandIn") {
            public void run() {
                StringBuffer block = new StringBuffer();
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (line.length() > 0) {
                            block.append(line).append('\n');
                        }
                        else if (block.length() > 0) {
                            show(block.toString());
                            received.add(block.toString());
                            block.setLength(0);
                        }
                    }
                }
                catch (IOException e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        send("CLIENT=" + socket.getLocalAddress().getHostAddress() + "\n-Locale=" + locale + "\n");
        return this;
    }

    /** Reports a printer of this client; its queue's status can be sent afterwards. */
    public void reportPrinter(String address, String product, String connection, String queue) throws IOException {
        queues.put(queue, address);
        send("PRINTER=" + address + "\nPRODUCT=" + product + "\nCONNECTION=" + connection + "\nQUEUE=" + queue + "\n");
    }

    /**
     * Reports the printers of a device list (lines address=product,connection,queue;queue) and
     * then ENUMERATION_CHANGED.
     */
    public void reportPrinters(File devicesList) throws IOException {
        for (String line : Files.readAllLines(devicesList.toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            String[] parts = line.substring(eq + 1).split(",", 3);
            if (eq < 0 || line.startsWith("#") || parts.length < 3)
                continue;
            for (String queue : parts[2].split(";"))
                reportPrinter(line.substring(0, eq).trim(), parts[0].trim(), parts[1].trim(), queue.trim());
        }
        enumerationChanged();
    }

    public void enumerationChanged() throws IOException {
        send("ENUMERATION_CHANGED\n");
    }

    /** Sends the status (IDLE, PRINTING, PAUSED) of a reported queue. */
    public void queueStatus(String status, String queue) throws IOException {
        queueStatus(status, queue, queues.get(queue));
    }

    /** Sends the status of a queue as a queue of the given device ("DEV=" value). */
    public void queueStatus(String status, String queue, String device) throws IOException {
        send("STATUS=" + status + "\nQUEUE=" + queue + "\nARGS=\nDEV=" + device + "\n");
    }

    /** Returns the next block received within the time, or null. */
    public String next(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void close() throws IOException {
        if (socket != null)
            socket.close();
    }

    /** Reads commands ("PRINTING <queue>", "PAUSED <queue>", "IDLE <queue>", "ENUMERATION_CHANGED"). */
    public void console(InputStream input) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(input));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].equalsIgnoreCase("ENUMERATION_CHANGED"))
                enumerationChanged();
            else if (words.length == 2 && queues.containsKey(words[1]))
                queueStatus(words[0].toUpperCase(), words[1]);
            else if (words[0].length() > 0)
                System.out.println("Status client: type PRINTING, PAUSED or IDLE and a queue of " + queues.keySet()
                        + ", or ENUMERATION_CHANGED");
        }
    }

    private synchronized void send(String block) throws IOException {
        out.write(block + "\n");
        out.flush();
    }

    private void show(String block) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String line : block.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0)
                fields.put(line.substring(0, eq), line.substring(eq + 1));
        }
        if (fields.containsKey("ALERT") && "SHOW".equals(fields.get("ACTION")))
            System.out.println("Status client pop-up (" + fields.get("NOTIFYBY") + ") alert " + fields.get("ALERT") + ", "
                    + fields.get("SEVERITY") + " on " + fields.get("DEV") + " [" + fields.get("QUEUE") + "]: "
                    + fields.get("SHORT") + " - " + fields.get("LONG")
                    + (fields.containsKey("HELP") ? " Help: " + fields.get("HELP") : ""));
        else if (fields.containsKey("ALERT"))
            System.out.println("Status client: alert " + fields.get("ALERT") + " on " + fields.get("DEV") + " cleared");
        else
            System.out.println("Status client received: " + block.replace('\n', ' '));
    }
}
