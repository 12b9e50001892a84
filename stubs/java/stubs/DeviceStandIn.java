package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a printer's embedded web server (the real device is outside this program): an
 * HTTP server on loopback that serves the files of a data folder at their paths (GET
 * /hp/device/alerts.xml reads DATA/hp/device/alerts.xml) and records every POST (path, query
 * and body), also appending it to DATA/posted.log. GET /hp/device/get?name=N answers the value
 * of N in DATA/hp/device/values.txt (name=value lines; 404 when absent), as MapAttribute's
 * getDynElement asks. A person or a test changes what the device reports by editing the data
 * folder while it runs.
 */
public class DeviceStandIn {

    /** One recorded POST. */
    public static class Post {
        public final String path;
        public final String query;
        public final String body;

        Post(String path, String query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String toString() {
            return path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    private final File dataDir;
    private final HttpServer server;
    private final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());

    public DeviceStandIn(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public DeviceStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    public List<Post> getPosts() {
        synchronized (posts) {
            return new ArrayList<Post>(posts);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if ("POST".equals(exchange.getRequestMethod()) || "PUT".equals(exchange.getRequestMethod())) {
                Post post = new Post(path, query, new String(body, "UTF-8"));
                posts.add(post);
                Files.write(new File(dataDir, "posted.log").toPath(), (post + "\n").getBytes("UTF-8"),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><Result>OK</Result>".getBytes("UTF-8"));
                return;
            }
            if (path.equals("/hp/device/get")) {
                String value = lookUpValue(query);
                send(exchange, value == null ? 404 : 200, "text/plain; charset=UTF-8", (value == null ? "" : value).getBytes("UTF-8"));
                return;
            }
            File file = new File(dataDir, path);
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes("UTF-8"));
                return;
            }
            send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        }
        finally {
            exchange.close();
        }
    }

    /** The value of the element named by the query's name= in DATA/hp/device/values.txt (name=value lines), or null. */
    private String lookUpValue(String query) throws IOException {
        File file = new File(dataDir, "hp/device/values.txt");
        if (query == null || !query.startsWith("name=") || !file.isFile())
            return null;
        java.util.Properties values = new java.util.Properties();
        java.io.Reader in = new java.io.InputStreamReader(new java.io.FileInputStream(file), "UTF-8");
        values.load(in);
        in.close();
        return values.getProperty(java.net.URLDecoder.decode(query.substring(5), "UTF-8"));
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".xml")) return "text/xml";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html";
        if (lower.endsWith(".css")) return "text/css";
        if (lower.endsWith(".js")) return "application/x-javascript";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg")) return "image/jpeg";
        if (lower.endsWith(".tif") || lower.endsWith(".tiff")) return "image/tiff";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
