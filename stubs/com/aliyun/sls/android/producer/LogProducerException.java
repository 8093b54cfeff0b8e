// Stand-in for the Aliyun log service producer (a service, not rebuilt).
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
