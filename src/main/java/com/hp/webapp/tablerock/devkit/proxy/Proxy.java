package com.hp.webapp.tablerock.devkit.proxy;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.HttpRequest;

/**
 * Fetches pages from a device's embedded web server for the browser (ProxyAttribute). The url
 * is a request string as HttpRequest takes it: a device path, an absolute URL, or what
 * HttpRequest.createRequest built from the browser's request (method, headers, POST body).
 */
public class Proxy {

    public Proxy() {
    }

    /**
     * Sends the request to the device and reads the whole answer.
     *
     * @return errOK with the headers and content, or the error code
     */
    public ProxyReturnValue startProcessing(Device device, String url) {
        HttpRequest request = new HttpRequest(device);
        if (!request.SendRequest(url)) {
            ErrorCodesFromProxy code = ErrorCodesFromProxy.fromKey(request.getLastError());
            if (code == ErrorCodesFromProxy.errOK)
                code = ErrorCodesFromProxy.errUnknown;
            DebugOutput.println("Proxy: " + (device == null ? null : device.getElement("address")) + ": " + code, 3);
            return new ProxyReturnValue(code, null, null);
        }
        return new ProxyReturnValue(ErrorCodesFromProxy.errOK,
            new HttpResponse(request.getResponseCode(), request.getResponseHeaders()),
            request.getResponseContent());
    }
}
