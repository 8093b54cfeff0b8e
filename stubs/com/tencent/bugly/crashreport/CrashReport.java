// Stand-in for the Bugly crash report service (not served here): it keeps the settings it is
// given and logs each report.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static String appId;
    private static String userId;

    public static class UserStrategy {
        String channel;
        String version;
        String packageName;
        String deviceId;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public UserStrategy setAppVersion(String version) {
            this.version = version;
            return this;
        }

        public UserStrategy setAppPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public UserStrategy setDeviceID(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
    }

    public static void initCrashReport(Context context, String id, boolean isDebug, UserStrategy strategy) {
        appId = id;
        Log.i("Bugly", "init " + id + " channel=" + strategy.channel + " version=" + strategy.version);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Only logs the throwable with the stored app and user ids, while Bugly records it and uploads
     * it as a caught-exception report.
     */
    public static void postCatchedException(Throwable throwable) {
        Log.w("Bugly", "[crash] app=" + appId + " user=" + userId + ": " + throwable);
    }
}
