/*
 * Builds one Aliyun log from the reporter's header facts followed by the given data, then adds it
 * to the reporter's producer client.
 */
package com.privirix.qcsdk.secure;

import com.aliyun.sls.android.producer.Log;

import java.util.Map;

/**
 * Adds one log, with the request headers' device facts, to the Aliyun log producer.
 */
public class ReportTask implements Runnable {
    public final AliLogReporter reporter;
    public final Map<String, String> data;

    public ReportTask(AliLogReporter reporter, Map<String, String> data) {
        this.reporter = reporter;
        this.data = data;
    }

    @Override
    public void run() {
        Log log = new Log();
        for (Map.Entry<String, String> e : reporter.buildHeaderParams().entrySet()) {
            log.putContent(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : data.entrySet()) {
            log.putContent(e.getKey(), e.getValue());
        }
        // Locking the reporter makes the null check and addLog see the same client; with no
        // client, the log is dropped.
        synchronized (reporter) {
            if (reporter.producerClient != null) {
                reporter.producerClient.addLog(log);
            }
        }
    }
}
