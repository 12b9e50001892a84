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
 * /hp/device/alerts.xml reads DATA/hp/device/alerts.xml; a folder gives its index.html) and
 * records every POST (path, query and body), also appending it to DATA/posted.log. GET
 * /hp/device/get?name=N answers the value of N in DATA/hp/device/values.txt (name=value lines;
 * 404 when absent), as MapAttribute's getDynElement asks. A POST to /hp/device/set applies its
 * form-encoded pairs there and to the elements of DATA/hp/device/*.xml, so the device then reports
 * what was set; a POST of XML to a file it holds replaces that file (on
 * /hp/device/faxUpload.xml it removes the confirmed faxes); a POST to a path it does not hold is
 * answered 404. A person or a test changes what the device reports by editing the data folder
 * while it runs.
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
                File file = new File(dataDir, path);
                if (path.equals("/hp/device/set"))
                    storeValues(post.body);
                else if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes("UTF-8"));
                    return;
                }
                else if (path.equals("/hp/device/faxUpload.xml"))
                    removeUploadedFaxes(file, post.body);
                else if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).contains("xml"))
                    Files.write(file.toPath(), body);
                send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><Result>OK</Result>".getBytes("UTF-8"));
                return;
            }
            if (path.equals("/hp/device/get")) {
                String value = lookUpValue(query);
                send(exchange, value == null ? 404 : 200, "text/plain; charset=UTF-8", (value == null ? "" : value).getBytes("UTF-8"));
                return;
            }
            File file = new File(dataDir, path);
            if (file.isDirectory())
                file = new File(file, "index.html");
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

    /**
     * Applies the form-encoded name=value pairs: a name of DATA/hp/device/values.txt gets the new
     * value there, and the elements of that name in DATA/hp/device/*.xml get it as their text. A
     * name the device holds nowhere is only logged (posted.log).
     */
    private void storeValues(String form) throws IOException {
        java.util.Map<String, String> pairs = new java.util.LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                pairs.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        File file = new File(dataDir, "hp/device/values.txt");
        if (file.isFile()) {
            List<String> lines = Files.readAllLines(file.toPath(), java.nio.charset.StandardCharsets.UTF_8);
            List<String> read = new ArrayList<String>(lines);
            for (int i = 0; i < lines.size(); i++) {
                java.util.Properties one = new java.util.Properties();
                one.load(new java.io.StringReader(lines.get(i)));
                for (Object name : one.keySet()) {
                    if (pairs.containsKey(name))
                        lines.set(i, line((String) name, pairs.get(name)));
                }
            }
            if (!lines.equals(read))
                Files.write(file.toPath(), lines, java.nio.charset.StandardCharsets.UTF_8);
        }
        File[] xmlFiles = new File(dataDir, "hp/device").listFiles();
        for (int i = 0; xmlFiles != null && i < xmlFiles.length; i++) {
            if (!xmlFiles[i].getName().endsWith(".xml"))
                continue;
            String xml = new String(Files.readAllBytes(xmlFiles[i].toPath()), "UTF-8");
            String changed = xml;
            for (java.util.Map.Entry<String, String> pair : pairs.entrySet()) {
                String name = java.util.regex.Pattern.quote(pair.getKey());
                String text = pair.getValue().replace("&", "&amp;").replace("<", "&lt;");
                changed = changed.replaceAll("(<" + name + "(\\s[^>]*)?>)[^<]*(</" + name + ">)", "$1" + java.util.regex.Matcher.quoteReplacement(text) + "$3");
            }
            if (!changed.equals(xml))
                Files.write(xmlFiles[i].toPath(), changed.getBytes("UTF-8"));
        }
    }

    /** Removes from the upload list each FileHandle that the XML confirms with FaxUploadStateDone 1: the fax has left the device's memory. */
    private static void removeUploadedFaxes(File file, String confirmation) throws IOException {
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        java.util.regex.Matcher done = java.util.regex.Pattern.compile(
                "<FileHandle entryID=\"([^\"]*)\">\\s*<FaxUploadStateDone>1</FaxUploadStateDone>").matcher(confirmation);
        while (done.find())
            xml = xml.replaceAll("(?s)\\s*<FileHandle entryID=\"" + java.util.regex.Pattern.quote(done.group(1)) + "\">.*?</FileHandle>", "");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
    }

    /** A name=value line as java.util.Properties reads it. */
    private static String line(String name, String value) {
        return name.replaceAll("([\\\\=: #!])", "\\\\$1") + "=" + value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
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
