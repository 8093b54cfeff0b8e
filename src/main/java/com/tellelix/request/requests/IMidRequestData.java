/*
 * Describes one HTTP request for the async sender: its headers, body charset, final URL, verb,
 * connection flags and timeouts, and a write step that sends the body.
 */
package com.tellelix.request.requests;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

public interface IMidRequestData {
    HashMap<String, String> getHeaders();

    String encode();

    String url();

    String method();

    boolean isOutput();
    boolean isInput();
    boolean isUseCache();
    int connectTimeout();
    int readTimeout();

    void write(HttpURLConnection conn, MidRequestHandler requestHandler) throws IOException;

}
