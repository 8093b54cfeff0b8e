/*
 * Receives the result of each Aliyun log-producer send and uses it to turn the shared
 * AliLogReporter on or off. When the result code is 6, it waits ten seconds and then asks
 * SdkConfig for a fresh log config. The reporter's running flag, checked under the reporter's
 * lock, allows only one such request at a time; AliLogConfigListener clears it when the reply is
 * handled.
 */
package com.privirix.qcsdk.secure;

import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerResult;

public class AliLogCallback implements LogProducerCallback {
    public final AliLogReporter reporter;

    public AliLogCallback(AliLogReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onCall(int resultCode, String rawResult, String errorMessage, int logsize, int compressedsize) {
        // Any nonzero code disables the reporter. reportSdkLog then posts to the HTTP error
        // endpoint until a later send succeeds.
        reporter.enabled = resultCode == 0;
        Log.i("AliLogReportDelegate", String.format("%s %s %s %s %s", LogProducerResult.fromInt(resultCode), rawResult, errorMessage, logsize, compressedsize));
        if (resultCode == 6) {
            Log.i("AliLogReportDelegate", "setConfig resultCode: " + resultCode);
            try {
                // The sleep blocks whichever thread the producer calls back on for the full ten
                // seconds.
                Thread.sleep(10000L);
            } catch (Exception ex) {

            }
            try {
                // fetch a new config unless a fetch is already running
                synchronized (reporter) {
                    if (!reporter.running) {
                        reporter.running = true;
                        SdkConfig.requestAliLogConfig(new AliLogConfigListener(reporter));
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
