/*
 * Posts one message to the error endpoint on the log host. The body is built by
 * HttpWrapper.buildEncryptedBody, and the answer is read with HttpWrapper.decryptor and handed to
 * an ErrorReportCallback.
 */
package com.privirix.qcsdk.secure;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one error report to the error endpoint again.
 */
public class ErrorReportTask implements Runnable {
    public final ErrorReporter reporter;
    public final String message;

    public ErrorReportTask(ErrorReporter reporter, String message) {
        this.reporter = reporter;
        this.message = message;
    }

    @Override
    public void run() {
        // The body carries only the message; no device facts are added here.
        Map<String, Object> params = new HashMap<>();
        params.put("message", message);
        HttpClient.request(DebugPreferences.formatUrl("https://%s.gamesdk.example/error"), null,
                HttpWrapper.buildEncryptedBody(params), HttpClient.HttpMethod.POST, HttpWrapper.decryptor, null,
                new ErrorReportCallback(null));
    }
}
