/*
 * Adds nothing to ReportTask; it passes the reporter and the map of report fields up unchanged.
 */
package com.privirix.qcsdk.secure;

import java.util.Map;

/**
 * Sends an SDK error report through the Aliyun log service.
 */
public class AliLogSendTask extends ReportTask {
    public AliLogSendTask(AliLogReporter reporter, Map<String, String> data) {
        super(reporter, data);
    }
}
