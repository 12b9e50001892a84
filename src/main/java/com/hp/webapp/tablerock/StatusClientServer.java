package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The server that the desktop status client connects to. It listens on 127.0.0.1 at the port of
 * the "StatusClientPort" setting and speaks in blocks of "KEY=value" lines, each block ended by
 * an empty line (UTF-8; README, "Status client wire format"). The first block of a connection
 * names the client ("CLIENT=<name>", then its "-Key=value" data such as "-Locale=en_US"); every
 * later block is handed to the StatusClientMonitor under that name. The monitor sends blocks to
 * a client through send().
 */
public class StatusClientServer implements Runnable {

    private boolean m_isListening = false;
    private ServerSocket m_serverSocket;
    private StatusClientMonitor m_monitor;

    /** client name -> its current Connection */
    private Map m_connections = Collections.synchronizedMap(new HashMap());

    public StatusClientServer(ServletContext context) {
    }

    /** Called by the monitor that handles what the clients send. */
    void setMonitor(StatusClientMonitor monitor) {
        m_monitor = monitor;
    }

    /**
     * Starts listening on the "StatusClientPort" (default 5226), or stops listening and closes
     * the connections.
     */
    public synchronized void setIsListeningOnPort(boolean listen) {
        if (listen == m_isListening)
            return;
        if (listen) {
            int port = Preferences.getInt("StatusClientPort", 5226);
            try {
                m_serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
                m_isListening = true;
                Thread thread = new Thread(this, "StatusClientServer");
                thread.setDaemon(true);
                thread.start();
                DebugOutput.println("StatusClientServer: listening on 127.0.0.1:" + m_serverSocket.getLocalPort(), 1);
            }
            catch (IOException e) {
                DebugOutput.println("StatusClientServer: cannot listen on port " + port + ": " + e, 1);
                LogFile.msg("StatusClientServer: cannot listen on port " + port + ": " + e);
            }
        }
        else {
            m_isListening = false;
            try {
                m_serverSocket.close();
            }
            catch (IOException e) {
            }
            Iterator it = new ArrayList(m_connections.values()).iterator();
            while (it.hasNext())
                ((Connection) it.next()).close();
            m_connections.clear();
        }
    }

    /** Accepts the status clients while listening. */
    public void run() {
        ServerSocket serverSocket = m_serverSocket;
        while (m_isListening) {
            try {
                Socket socket = serverSocket.accept();
                new Connection(socket).start();
            }
            catch (IOException e) {
                if (m_isListening)
                    DebugOutput.println("StatusClientServer: accept failed: " + e, 1);
            }
        }
    }

    /**
     * Sends one block (lines ended by "\n", without the closing empty line) to the client.
     *
     * @return false when the client is not connected or the write failed
     */
    public boolean send(String clientName, String block) {
        Connection connection = (Connection) m_connections.get(clientName);
        if (connection == null) {
            DebugOutput.println("StatusClientServer: client " + clientName + " is not connected", 1);
            return false;
        }
        return connection.write(block);
    }

    /** One connected status client: reads its blocks and writes the blocks sent to it. */
    private class Connection extends Thread {

        private Socket m_socket;
        private Writer m_out;
        private String m_clientName;

        Connection(Socket socket) {
            super("StatusClientConnection");
            setDaemon(true);
            m_socket = socket;
        }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), "UTF-8"));
                m_out = new OutputStreamWriter(m_socket.getOutputStream(), "UTF-8");
                StringBuffer block = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.length() > 0) {
                        block.append(line).append('\n');
                        continue;
                    }
                    try {
                        if (block.length() > 0)
                            received(block.toString());
                    }
                    catch (RuntimeException e) {
                        DebugOutput.println("StatusClientServer: cannot handle a block of " + m_clientName + ": " + e, 1);
                        LogFile.msg("StatusClientServer: cannot handle a block of " + m_clientName + ": " + e);
                    }
                    block.setLength(0);
                }
            }
            catch (IOException e) {
                DebugOutput.println("StatusClientServer: connection of " + m_clientName + " ended: " + e, 3);
            }
            finally {
                close();
                if (m_clientName != null)
                    m_connections.remove(m_clientName, this);
            }
        }

        private void received(String block) {
            if (m_clientName == null) {
                if (!block.startsWith("CLIENT=")) {
                    DebugOutput.println("StatusClientServer: a client sent a block before naming itself", 1);
                    return;
                }
                Map data = StatusClientMonitor.parse(block);
                m_clientName = (String) data.remove("CLIENT");
                Connection old = (Connection) m_connections.put(m_clientName, this);
                if (old != null)
                    old.close();
                DebugOutput.println("StatusClientServer: client " + m_clientName + " connected", 1);
                m_monitor.clientConnected(m_clientName, data);
                return;
            }
            m_monitor.received(m_clientName, block);
        }

        synchronized boolean write(String block) {
            try {
                m_out.write(block);
                m_out.write("\n");
                m_out.flush();
                return true;
            }
            catch (Exception e) {
                DebugOutput.println("StatusClientServer: cannot send to " + m_clientName + ": " + e, 1);
                return false;
            }
        }

        void close() {
            try {
                m_socket.close();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Stops the server when the web application stops (a listener in web.xml), so that its port
     * is free for the next start.
     */
    public static class Stopper implements ServletContextListener {

        public void contextInitialized(ServletContextEvent event) {
        }

        public void contextDestroyed(ServletContextEvent event) {
            StatusClientMonitor monitor = (StatusClientMonitor) event.getServletContext().getAttribute("StatClientMonitor");
            if (monitor != null)
                monitor.getServer().setIsListeningOnPort(false);
        }
    }
}
