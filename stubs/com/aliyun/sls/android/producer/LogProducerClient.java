// Stand-in for the Aliyun log service producer (a service, not rebuilt): writes each log to the
// Android log and reports it sent.
package com.aliyun.sls.android.producer;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log) {
        // Only logs locally, then reports success, whereas the real client sends logs to the
        // endpoint.
        android.util.Log.i("AliyunLog", config.project + "/" + config.logStore + " " + log.content);
        if (callback != null) {
            callback.onCall(0, "", "", log.content.toString().length(), 0);
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }
}
