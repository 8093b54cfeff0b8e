/*
 * Applies the reply to a log-config request by copying credentials from SdkConfig.aliLogConfig
 * into the reporter's producer config. The keys are read on the calling thread. They are applied
 * on the UI thread, under the reporter's lock, so they do not interleave with the running-flag
 * check in AliLogCallback. Every path ends by clearing reporter.running, which AliLogCallback set
 * before making the request, so a later code-6 result can request again.
 */
package com.privirix.qcsdk.secure;

import android.util.Log;

import com.privirix.qcsdk.util.ActivityUtil;

public class AliLogConfigListener implements Callback<Object> {
    public final AliLogReporter reporter;

    public AliLogConfigListener(AliLogReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onResult(Object obj) {
        // A null reply or no stored config skips the update; only the flag is cleared.
        if (obj != null && SdkConfig.aliLogConfig != null) {
            try {
                final String accessKeyId = SdkConfig.aliLogConfig.getString("access_key_id");
                final String accessKeySecret = SdkConfig.aliLogConfig.getString("access_key_secret");
                final String securityToken = SdkConfig.aliLogConfig.getString("security_token");
                SdkConfig.aliLogConfig.getString("endpoint");
                SdkConfig.aliLogConfig.getString("log_store");
                SdkConfig.aliLogConfig.getString("project");
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (reporter) {
                            if (reporter.producerConfig != null) {
                                Log.d("AliLogReportDelegate", "setConfig securityToken: " + (securityToken == null ? "null" : "***"));
                                // With a non-empty security token, the key id, secret and token
                                // are reset together. Otherwise only the key id and secret are
                                // set.
                                if (securityToken != null && !"".equals(securityToken)) {
                                    reporter.producerConfig.resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
                                } else {
                                    reporter.producerConfig.setAccessKeyId(accessKeyId);
                                    reporter.producerConfig.setAccessKeySecret(accessKeySecret);
                                }
                            }
                        }
                        // Cleared outside the lock, and also when producerConfig is null, so the
                        // flag is released even when nothing was applied.
                        reporter.running = false;
                    }
                });
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // The UI-thread task was never posted on this path, so the flag must be cleared
                // here directly.
                reporter.running = false;
                return;
            }
        }
        reporter.running = false;
    }
}
