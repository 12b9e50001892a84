package com.hp.webapp.tablerock.devkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * An HTTP request to a device (its embedded web server), made with HttpURLConnection.
 * <p>
 * A request string names what to send. It is one of
 * <ul>
 * <li>a path ("/hp/device/alerts.xml", query allowed) or an absolute URL: a GET;</li>
 * <li>a head and a body separated by an empty line. The first line of the head is either
 * "METHOD target HTTP/1.x" or just the target; the further lines are "Name: value" headers.
 * Without a method the request is a POST when it has a body, else a GET. Example:
 * "/hp/device/faxConfirm.xml\r\nContent-Type: text/xml\r\n\r\n&lt;confirm/&gt;".</li>
 * </ul>
 * The body is sent in the charset named by the Content-Type's charset parameter, else
 * ISO-8859-1 (one byte per character). Without a Content-Type, a body starting with "&lt;" is
 * sent as text/xml, any other as application/x-www-form-urlencoded.
 * <p>
 * A target starting with "/" goes to http://&lt;address&gt;&lt;target&gt;, where the address
 * ("host:port") is the one given by setAddress, else the device element "address".
 * createRequest builds a request string: from the browser request it copies the method (POST
 * bodies included, except in includes), and the Accept, Accept-Language, User-Agent and
 * Content-Type headers.
 * <p>
 * A device has 5 s to accept the connection and 20 s for each read. Statuses below 400 count
 * as success; the last error is then null. Otherwise it is a GlobalStrings key:
 * res_err_device_not_available (no answer), res_err_file_not_found (404), res_err_http_410_gone
 * (410) or res_err_unknown.
 */
public class HttpRequest {

    /** ms a device has to accept the connection */
    private static final int CONNECT_TIMEOUT = 5000;

    /** ms a device has to answer each read */
    private static final int READ_TIMEOUT = 20000;

    private HttpServletRequest m_servletRequest;
    private String m_address;

    private int m_responseCode = -1;
    private Map m_responseHeaders = new HashMap();
    private byte[] m_responseContent;
    private String m_lastError;

    /** A request made on behalf of a browser request; setAddress names the device. */
    public HttpRequest(HttpServletRequest request) {
        m_servletRequest = request;
    }

    /** A request to the given device (null: only absolute URLs can be sent). */
    public HttpRequest(Device device) {
        if (device != null)
            m_address = (String) device.getElement("address");
    }

    /** Sets the device address, "host:port". */
    public void setAddress(String address) {
        m_address = address;
    }

    /**
     * Builds the request string for the path (which may carry a query). With an address set the
     * target is the absolute URL.
     */
    public String createRequest(String path) {
        String target = path;
        if (m_address != null && path != null && path.startsWith("/"))
            target = "http://" + m_address + path;
        String method = "GET";
        String body = null;
        StringBuffer request = new StringBuffer();
        if (m_servletRequest != null) {
            if ("POST".equalsIgnoreCase(m_servletRequest.getMethod())
                && m_servletRequest.getAttribute("javax.servlet.include.request_uri") == null) {
                method = "POST";
                body = getServletRequestBody();
            }
            request.append(method).append(" ").append(target).append(" HTTP/1.0\r\n");
            appendHeader(request, "Accept");
            appendHeader(request, "Accept-Language");
            appendHeader(request, "User-Agent");
            if (body != null) {
                String contentType = m_servletRequest.getContentType();
                if (contentType == null || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded"))
                    contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                request.append("Content-Type: ").append(contentType).append("\r\n");
            }
        }
        else {
            request.append(method).append(" ").append(target).append(" HTTP/1.0\r\n");
        }
        request.append("\r\n");
        if (body != null)
            request.append(body);
        return request.toString();
    }

    private void appendHeader(StringBuffer request, String name) {
        String value = m_servletRequest.getHeader(name);
        if (value != null)
            request.append(name).append(": ").append(value).append("\r\n");
    }

    /**
     * Returns the body of the browser's POST: form fields are rebuilt from the parameters that
     * the query string does not carry (the container may already have read the body); other
     * bodies are read as they are, as ISO-8859-1 characters.
     */
    private String getServletRequestBody() {
        String contentType = m_servletRequest.getContentType();
        if (contentType == null || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            Map queryValues = parseQuery(m_servletRequest.getQueryString());
            StringBuffer body = new StringBuffer();
            TreeMap names = new TreeMap(m_servletRequest.getParameterMap());
            Iterator it = names.keySet().iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                String[] values = m_servletRequest.getParameterValues(name);
                List fromQuery = (List) queryValues.get(name);
                for (int i = 0; values != null && i < values.length; i++) {
                    if (fromQuery != null && fromQuery.remove(values[i]))
                        continue;
                    if (body.length() > 0)
                        body.append("&");
                    body.append(encode(name)).append("=").append(encode(values[i]));
                }
            }
            return body.length() == 0 ? null : body.toString();
        }
        try {
            InputStream in = m_servletRequest.getInputStream();
            byte[] bytes = readAll(in);
            return bytes.length == 0 ? null : new String(bytes, "ISO-8859-1");
        }
        catch (Exception e) {
            DebugOutput.println("HttpRequest: cannot read the request body: " + e, 3);
            return null;
        }
    }

    /** name -> List of the decoded values in the query string */
    private static Map parseQuery(String query) {
        Map values = new HashMap();
        if (query == null)
            return values;
        StringTokenizer st = new StringTokenizer(query, "&");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List list = (List) values.get(name);
            if (list == null) {
                list = new ArrayList();
                values.put(name, list);
            }
            list.add(value);
        }
        return values;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (Exception e) {
            return s;
        }
    }

    /** Encodes a form name or value (UTF-8). */
    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Sends the request string (see the class comment) and reads the whole response.
     *
     * @return true when the device answered with a status below 400
     */
    public boolean SendRequest(String requestString) {
        m_responseCode = -1;
        m_responseHeaders = new HashMap();
        m_responseContent = null;
        m_lastError = null;
        if (requestString == null || requestString.trim().length() == 0) {
            m_lastError = "res_err_file_not_found";
            return false;
        }

        // split head and body
        String head = requestString;
        String body = null;
        int sep = requestString.indexOf("\r\n\r\n");
        int sepLength = 4;
        if (sep < 0) {
            sep = requestString.indexOf("\n\n");
            sepLength = 2;
        }
        if (sep >= 0) {
            head = requestString.substring(0, sep);
            body = requestString.substring(sep + sepLength);
            if (body.length() == 0)
                body = null;
        }
        String[] lines = head.split("\r?\n");
        String method = null;
        String target;
        String[] tokens = lines[0].trim().split(" +");
        if (tokens.length == 3 && tokens[2].startsWith("HTTP/")) {
            method = tokens[0].toUpperCase();
            target = tokens[1];
        }
        else {
            target = lines[0].trim();
        }
        if (method == null)
            method = (body == null) ? "GET" : "POST";

        String url = target;
        if (!target.startsWith("http://") && !target.startsWith("https://")) {
            if (m_address == null) {
                DebugOutput.println("HttpRequest: no device address for " + target, 2);
                m_lastError = "res_err_device_not_available";
                return false;
            }
            url = "http://" + m_address + (target.startsWith("/") ? "" : "/") + target;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod(method);
            String contentType = null;
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon <= 0)
                    continue;
                String name = lines[i].substring(0, colon).trim();
                String value = lines[i].substring(colon + 1).trim();
                if (name.equalsIgnoreCase("Host") || name.equalsIgnoreCase("Content-Length")
                    || name.equalsIgnoreCase("Connection") || name.equalsIgnoreCase("Accept-Encoding"))
                    continue;
                if (name.equalsIgnoreCase("Content-Type"))
                    contentType = value;
                conn.setRequestProperty(name, value);
            }
            if (body != null && !method.equals("GET") && !method.equals("HEAD")) {
                if (contentType == null) {
                    contentType = body.trim().startsWith("<") ? "text/xml" : "application/x-www-form-urlencoded";
                    conn.setRequestProperty("Content-Type", contentType);
                }
                byte[] bytes = body.getBytes(charsetOf(contentType, "ISO-8859-1"));
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }

            m_responseCode = conn.getResponseCode();
            m_responseHeaders = conn.getHeaderFields();
            InputStream in = (m_responseCode < 400) ? conn.getInputStream() : conn.getErrorStream();
            m_responseContent = (in == null) ? new byte[0] : readAll(in);
        }
        catch (IOException e) {
            DebugOutput.println("HttpRequest: " + method + " " + url + " failed: " + e, 2);
            m_responseCode = -1;
            m_lastError = "res_err_device_not_available";
            return false;
        }

        if (m_responseCode < 400)
            return true;
        DebugOutput.println("HttpRequest: " + method + " " + url + " answered " + m_responseCode, 2);
        if (m_responseCode == 404)
            m_lastError = "res_err_file_not_found";
        else if (m_responseCode == 410)
            m_lastError = "res_err_http_410_gone";
        else
            m_lastError = "res_err_unknown";
        return false;
    }

    /** Returns the charset parameter of a content type, or the default. */
    static String charsetOf(String contentType, String defaultCharset) {
        if (contentType != null) {
            int i = contentType.toLowerCase().indexOf("charset=");
            if (i >= 0) {
                String charset = contentType.substring(i + 8).trim();
                int end = charset.indexOf(';');
                if (end >= 0)
                    charset = charset.substring(0, end);
                charset = charset.replace('"', ' ').trim();
                if (charset.length() > 0)
                    return charset;
            }
        }
        return defaultCharset;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        finally {
            in.close();
        }
        return out.toByteArray();
    }

    /** Returns the content of the last response, or null when there was none. */
    public InputStream getResponseStream() {
        if (m_responseContent == null)
            return null;
        return new ByteArrayInputStream(m_responseContent);
    }

    /** Returns the content of the last response as bytes, or null when there was none. */
    public byte[] getResponseContent() {
        return m_responseContent;
    }

    /** Returns the HTTP status of the last response, -1 when the device did not answer. */
    public int getResponseCode() {
        return m_responseCode;
    }

    /** Returns the headers of the last response: name -> List of values (the status line under null). */
    public Map getResponseHeaders() {
        return m_responseHeaders;
    }

    /** Returns the GlobalStrings key of the last error, or null after a success. */
    public String getLastError() {
        return m_lastError;
    }
}
