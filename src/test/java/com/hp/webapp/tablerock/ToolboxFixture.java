package com.hp.webapp.tablerock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import stubs.DeviceStandIn;
import stubs.ToolboxServer;

/**
 * Test fixture: the web application from a copy of src/main/webapp in an embedded Jetty, the
 * device stand-ins it lists (each on a copy of its data folder), and a browser-like client that
 * keeps the session cookie and does not follow redirects.
 */
public class ToolboxFixture {

    /** One HTTP answer. */
    public static class Response {
        /**
         * The HTTP status code. For 400 and above, the body is read from the error stream instead
         * of the input stream.
         */
        public int status;
        /**
         * The bytes decoded as UTF-8, whatever charset the content type names.
         */
        public String body;
        public byte[] bytes;
        /**
         * The raw Location header, or null when there is none. browse passes it straight back to
         * get, which accepts absolute URLs as well as paths.
         */
        public String location;
        public String contentType;
    }

    /** The GlobalStrings text of a key, as the pages show it. */
    public static String text(String key) {
        // The bundle is resolved with the JVM default locale. A missing key throws
        // MissingResourceException.
        return ResourceBundle.getBundle("GlobalStrings").getString(key);
    }

    /**
     * The temporary folder that holds every copy the fixture makes: the web application under
     * webapp and each added device under device-N.
     */
    public final File root;
    public final File webRoot;
    /**
     * Every device line added so far. listDevice rewrites devices.txt from this buffer each time,
     * so earlier lines are kept.
     */
    private final StringBuffer devicesList = new StringBuffer();
    /**
     * Only devices started by addDevice are listed here. A line added through listDevice alone is
     * not stopped by stop.
     */
    private final List<DeviceStandIn> devices = new ArrayList<DeviceStandIn>();
    private ToolboxServer server;
    private int port;
    /**
     * The session cookie as name=value, or null until the server sets one.
     */
    private String cookie;

    public ToolboxFixture() throws IOException {
        root = Files.createTempDirectory("toolbox").toFile();
        webRoot = ToolboxServer.copyWebApp(new File("src/main/webapp"), new File(root, "webapp"));
    }

    /** Starts a device stand-in on a copy of stubs/devices/<product> and lists it. */
    public DeviceStandIn addDevice(String product, String connection) throws IOException {
        // devices.size() is read before the add, so the folders are numbered device-0, device-1
        // and so on. Two devices of the same product therefore get separate copies.
        File data = ToolboxServer.copyWebApp(new File("stubs/devices/" + product), new File(root, "device-" + devices.size()));
        DeviceStandIn device = new DeviceStandIn(data, 0).start();
        devices.add(device);
        listDevice(device.getAddress(), product, connection);
        return device;
    }

    /** Adds a line to the program's device list, WEB-INF/devices.txt. */
    public void listDevice(String address, String product, String connection) throws IOException {
        devicesList.append(address).append('=').append(product).append(',').append(connection).append(',').append(product).append('\n');
        // The writer is not in append mode, so the whole file is replaced by the buffer on each
        // call.
        FileWriter out = new FileWriter(new File(webRoot, "WEB-INF/devices.txt"));
        out.write(devicesList.toString());
        out.close();
    }

    /** Sets a line of the program's settings file before start. */
    public void setPreference(String key, String value) throws IOException {
        // Append mode keeps the copied settings and earlier calls. The leading newline separates
        // the new line from a file that ends without one.
        FileWriter out = new FileWriter(new File(webRoot, "WEB-INF/preferences.txt"), true);
        out.write("\n" + key + "=" + value + "\n");
        out.close();
    }

    public ToolboxFixture start() throws Exception {
        server = new ToolboxServer(webRoot);
        port = server.start(0);
        return this;
    }

    public void stop() throws Exception {
        // The null check lets stop run even when start was never called, so the devices are still
        // stopped.
        if (server != null)
            server.stop();
        for (DeviceStandIn device : devices)
            device.stop();
    }

    public String base() {
        return "http://127.0.0.1:" + port;
    }

    public Response get(String path) throws IOException {
        return send("GET", path, null);
    }

    /** Posts a form-encoded body. */
    public Response post(String path, String form) throws IOException {
        return send("POST", path, form);
    }

    private Response send(String method, String path, String form) throws IOException {
        // An argument that starts with http is used as a full URL, because Location headers can be
        // absolute. Anything else is treated as a path after base().
        HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : base() + path).openConnection();
        // Redirects come back to the test unchanged, so it can check status and location itself.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        // Fixes the language the server uses for page texts.
        connection.setRequestProperty("Accept-Language", "en-US");
        if (cookie != null)
            connection.setRequestProperty("Cookie", cookie);
        if (form != null) {
            // This must be set before getOutputStream, or the connection refuses to send a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        Response response = new Response();
        // getResponseCode sends the request. The header reads below depend on it.
        response.status = connection.getResponseCode();
        response.location = connection.getHeaderField("Location");
        response.contentType = connection.getContentType();
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null)
            cookie = setCookie.split(";")[0];
        // getInputStream throws for status 400 and above, so those bodies come from
        // getErrorStream. That stream can be null when there is no body, leaving bytes empty.
        InputStream in = response.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                bytes.write(buffer, 0, n);
            in.close();
        }
        response.bytes = bytes.toByteArray();
        response.body = new String(response.bytes, "UTF-8");
        return response;
    }

    /** Gets the path and follows redirects within the application. */
    public Response browse(String path) throws IOException {
        Response response = get(path);
        // Follows at most five hops. If the fifth answer still redirects, it is returned as is
        // with location still set.
        for (int i = 0; i < 5 && response.location != null; i++)
            response = get(response.location);
        return response;
    }
}
