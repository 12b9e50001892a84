package com.hp.webapp.tablerock.devkit.proxy;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The headers of a proxied device response that may be passed on to the browser. Hop-by-hop
 * headers (Connection, Keep-Alive, Transfer-Encoding, ...), Content-Length and Content-Encoding
 * are left out, since the servlet writes the content itself. Several values of one header are
 * joined with ", ".
 */
public class HttpResponse {

    private static final String[] SKIPPED = { "connection", "keep-alive", "proxy-authenticate",
        "proxy-authorization", "te", "trailer", "trailers", "transfer-encoding", "upgrade",
        "content-length", "content-encoding" };

    private int m_statusCode;

    /** header name -> value, in the device's order */
    private Map m_headers = new LinkedHashMap();

    /**
     * @param statusCode the HTTP status of the device response
     * @param headers    name -> List of values, as HttpURLConnection gives them (the status line under null)
     */
    public HttpResponse(int statusCode, Map headers) {
        m_statusCode = statusCode;
        if (headers == null)
            return;
        Iterator it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            if (name == null || isSkipped(name))
                continue;
            List values = (List) entry.getValue();
            StringBuffer value = new StringBuffer();
            for (int i = 0; values != null && i < values.size(); i++) {
                if (i > 0)
                    value.append(", ");
                value.append(values.get(i));
            }
            m_headers.put(name, value.toString());
        }
    }

    private static boolean isSkipped(String name) {
        for (int i = 0; i < SKIPPED.length; i++) {
            if (SKIPPED[i].equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /** Returns an Iterator over the header names. */
    public Iterator getHeaderNames() {
        return m_headers.keySet().iterator();
    }

    /** Returns the value of the named header, or null. */
    public String getHeaderValue(String name) {
        String value = (String) m_headers.get(name);
        if (value != null || name == null)
            return value;
        Iterator it = m_headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (name.equalsIgnoreCase((String) entry.getKey()))
                return (String) entry.getValue();
        }
        return null;
    }

    public String toString() {
        return "HttpResponse " + m_statusCode + " " + m_headers;
    }
}
