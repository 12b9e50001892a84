package com.hp.webapp.tablerock.devkit.proxy;

/**
 * The outcome of a proxied device request. The text of each code (toString) is the GlobalStrings
 * key that names the error to the user; ProxyAttribute stores it as its last error.
 */
public enum ErrorCodesFromProxy {
    /** the device delivered the page */
    errOK("res_ok"),
    /** the device did not answer (not reachable, refused, timed out) */
    errDeviceNotAvailable("res_err_device_not_available"),
    /** the device answered 404 */
    errFileNotFound("res_err_file_not_found"),
    /** the device answered 410 */
    errGone("res_err_http_410_gone"),
    /** any other error answer */
    errUnknown("res_err_unknown");

    private final String m_key;

    ErrorCodesFromProxy(String key) {
        m_key = key;
    }

    /** Returns the code whose key is the given HttpRequest error key (errUnknown for others, errOK for null). */
    static ErrorCodesFromProxy fromKey(String key) {
        if (key == null)
            return errOK;
        ErrorCodesFromProxy[] codes = values();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].m_key.equals(key))
                return codes[i];
        }
        return errUnknown;
    }

    /** Returns the GlobalStrings key of this code. */
    public String toString() {
        return m_key;
    }
}
