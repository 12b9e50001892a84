package com.hp.webapp.tablerock.devkit.proxy;

/**
 * The result of one proxied device request: its error code, and when it is errOK, the response
 * headers and the content.
 */
public class ProxyReturnValue {

    private ErrorCodesFromProxy m_errorCode;
    private HttpResponse m_httpResponse;
    private byte[] m_deviceContent;

    ProxyReturnValue(ErrorCodesFromProxy errorCode, HttpResponse httpResponse, byte[] deviceContent) {
        m_errorCode = errorCode;
        m_httpResponse = httpResponse;
        m_deviceContent = deviceContent;
    }

    public ErrorCodesFromProxy getErrorCode() {
        return m_errorCode;
    }

    /** Returns the response headers, or null on an error. */
    public HttpResponse getProxyHttpResponse() {
        return m_httpResponse;
    }

    /** Returns the content the device sent, or null on an error. */
    public byte[] getDeviceContent() {
        return m_deviceContent;
    }
}
