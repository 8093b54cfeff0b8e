/*
 * Sends encrypted form requests to the SDK's servers and reports SDK errors. send stores a host
 * list and encrypts the params into a single "i" field. doRequest then adds game headers, plus
 * device headers on request, and calls HttpClient.requestAsync. On each error the next host comes
 * from nextHost, whose index is instance state, and the caller is told only once the list runs
 * out. reportSdkLog builds a message with device and login details. It hands the message to the
 * Aliyun log reporter or posts it to the error endpoint, retrying timeouts and finally handing it
 * to ErrorReporter.
 */
package com.privirix.qcsdk.secure;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.android.tracker.http.HttpRequestDelegate;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.HttpReqFailCb;
import com.privirix.qcsdk.util.NetSec;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeoutException;

public class HttpWrapper {

    private static final String TAG = "HttpWrapper";

    /**
     * Decoder used for responses when decryption is requested. It gives the decrypted text, or
     * null for null input, for a length that is not a multiple of 4, or when decryption throws.
     * For example, a 10-character reply yields null with no decrypt attempt.
     */
    public static final HttpClient.Decoder decryptor = new HttpClient.Decoder() {
        @Override
        public String decode(String text) {
            String decrypted = null;
            if (text != null) {
                try {
                    // only payloads whose length is a multiple of 4 are decrypted
                    if ((text.length() & 3) == 0) {
                        try {
                            decrypted = NetSec.decryptNetAES256CBC(text, NetSec.key, NetSec.iv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return decrypted;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
    public static HttpReqFailCb failCallback;
    public String[] hosts = null;
    /**
     * Index of the next host that nextHost hands out. Only nextHost advances it and nothing resets
     * it, so one instance walks its host list once.
     */
    public int retryIndex = 0;

    /**
     * Returns hosts[retryIndex] and then advances the index; it gives null when hosts is null or
     * the index is past the end. With two hosts, successive calls return hosts[0], hosts[1], then
     * null. Synchronized so the bounds check and increment happen together.
     */
    public final synchronized String nextHost() {
        if (hosts != null && hosts.length - 1 >= retryIndex) {
            return hosts[retryIndex++];
        }
        return null;
    }

    /**
     * Builds a query string from params, encrypts it, and wraps the ciphertext as the only field
     * "i" of a second query. Null params give a null body, and an encryption failure leaves "i"
     * null.
     */
    public static String buildEncryptedBody(Map<String, Object> params) {
        String body = null;
        if (params != null) {
            String query = HttpClient.buildQuery(params, false);
            String encrypted = null;
            try {
                encrypted = NetSec.encryptNetAES256CBC(query, NetSec.key, NetSec.iv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HashMap<String, Object> request = new HashMap<>();
            request.put("i", encrypted);
            body = HttpClient.buildQuery(request, true);
        }
        return body;
    }

    /**
     * Encrypts the params and sends them to the first host; the other hosts are tried on failure.
     */
    public void send(String hosts[], Map<String, String> headers, Map<String, Object> params, final HttpClient.HttpMethod method, final HttpClient.Callback callback, boolean opDeviceInfo) {
        // Replaces the host list that nextHost serves from. The caller's headers are copied so
        // adding Content-Type leaves the caller's map untouched.
        this.hosts = hosts;
        final HashMap<String, String> headers2 = new HashMap<>();
        if (headers != null) {
            for (String k : headers.keySet()) {
                headers2.put(k, headers.get(k));
            }
        }
        headers2.put("Content-Type", "application/x-www-form-urlencoded");
        if (ActivityUtil.isDebuggable(ActivityUtil.getAppContext())) {
            Log.d(TAG, "HttpUtil content:" + ((params == null) ? null : params.toString()));
        }
        // When no host is available, nothing is sent and the callback is never called.
        String url = nextHost();
        if (url != null) {
            doRequest(url, headers2, buildEncryptedBody(params), method, callback, opDeviceInfo, true);
        }
    }

    /**
     * headers must be non-null here, unlike in send. The decrypt flag selects both the decryptor
     * and HttpClient.emptyHandler, for the first request and for every retry.
     */
    public final void doRequest(final String url, Map<String, String> headers, final String content, final HttpClient.HttpMethod method, final HttpClient.Callback callback, boolean opDeviceInfo, boolean decrypt) {
        final Map<String, String> headers2 = new HashMap<>();
        for (String k : headers.keySet()) {
            headers2.put(k, headers.get(k));
        }

        headers2.put("X-Game-Id", ActivityUtil.getQcGameID());
        headers2.put("X-Game-Version", "" + ActivityUtil.getVersionName(ActivityUtil.getAppContext()));
        headers2.put("X-Game-Package", ActivityUtil.getAppPackageName());
        final boolean debugMode = ActivityUtil.isDebuggable(ActivityUtil.getAppContext());
        headers2.put("X-Env-Mode", debugMode ? "debug" : "release");
        // With opDeviceInfo, device info is refreshed and the device, network and attribution
        // headers are added. Without it, only a bare "android" OS header describes the device.
        if (opDeviceInfo) {
            DeviceInfo.refresh(ActivityUtil.getAppContext());
            String netType = DeviceInfo.getNetworkType(ActivityUtil.getAppContext());
            headers2.put("X-Game-Sign", AppSigner.getSignature(ActivityUtil.getAppContext()));
            headers2.put("X-Sdk-Version", "3.8.12.1");
            headers2.put("X-Device-Os", "android " + Build.VERSION.RELEASE);
            String gaid;
            synchronized (DeviceInfo.class) {
                gaid = DeviceInfo.gaid;
            }
            if (gaid != null) {
                synchronized (DeviceInfo.class) {
                    gaid = DeviceInfo.gaid;
                }
                headers2.put("X-Device-Gaid", gaid);
            }
            String androidId = DeviceInfo.getAndroidId(ActivityUtil.getAppContext());
            headers2.put("X-Device-AndroidId", androidId);
            String appsFlyerId = SdkConfig.appsFlyerId;
            if (appsFlyerId != null) {
                headers2.put("X-Appsflyer-Id", appsFlyerId);
            }
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                // Model, brand and operator name are passed through StringEncoder before use as
                // header values. Empty values are left out.
                headers2.put("X-Device-Terminal", StringEncoder.encode(model));
            }
            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand)) {
                headers2.put("X-Device-Brand", StringEncoder.encode(brand));
            }
            if (!TextUtils.isEmpty(DeviceInfo.operatorName)) {
                headers2.put("X-Net-Operators", StringEncoder.encode(DeviceInfo.operatorName));
            }
            if (!TextUtils.isEmpty(netType)) {
                headers2.put("X-Net-Type", netType);
            }
            DeviceInfo deviceInfo = DeviceInfo.instance;
            String deviceId;
            synchronized (deviceInfo) {
                deviceId = deviceInfo.deviceId;
            }
            if (!TextUtils.isEmpty(deviceId)) {
                headers2.put("X-Device-Id", deviceId);
            }
            headers2.put("X-Source", SdkConfig.source);

            if (!TextUtils.isEmpty(SdkConfig.deviceCountry))
                headers2.put("X-Device-Country", SdkConfig.deviceCountry);
        } else {
            headers2.put("X-Device-Os", "android");
        }


        if (debugMode) {
            Log.d(TAG, url + " , HttpUtil modHeader:" + headers2.toString());
            Log.d(TAG, "加密后的content:" + content);
        }

        HttpClient.requestAsync(url, headers2, content, method, decrypt ? decryptor : null, decrypt ? HttpClient.emptyHandler : null, new HttpClient.Callback() {
            @Override
            public void onSuccess(String msg) {
                if (debugMode) {
                    Log.d(TAG, url + " , onSuccess msg:" + msg);
                }

                callback.onSuccess(msg);
            }

            @Override
            public void onError(int httpCode, String errMsg, Exception exception) {
                HttpRequestDelegate.getInstance().trackHttpError("HttpWrapper onError - httpCode： " + httpCode + ", errMsg： " + errMsg + "，Exception:  " + exception.getMessage());

                if (debugMode) {
                    Log.d(TAG, url + " , onError httpCode:" + httpCode + " , errMsg:" + errMsg);
                }

                /**
                 * http req fail callback
                 */
                HttpReqFailCb failCb = failCallback;
                // failCallback is static, so it sees failures from every instance, including
                // failures that are followed by a retry.
                if (failCb != null) {
                    failCb.onFail(url, httpCode, exception);
                }

                // retry on the next host, else report the failure
                String u = nextHost();
                if (u != null) {
                    // The retry reuses this same callback object, so this onError runs again if
                    // the next host fails. For example, with hosts A and B: A fails and B is
                    // tried; B fails, nextHost returns null, and the caller receives B's error.
                    HttpClient.requestAsync(u, headers2, content, method, decrypt ? decryptor : null, decrypt ? HttpClient.emptyHandler : null, this);
                } else {
                    callback.onError(httpCode, errMsg, exception);

                    // Final failures with codes 0, -1 and 408 only go to logcat. Other codes are
                    // also sent through reportSdkLog.
                    if (httpCode != 0 && httpCode != -1 && httpCode != 408) {
                        HttpWrapper.reportSdkLog("HttpWrapper onError - httpCode： " + httpCode + ", errMsg： " + errMsg);
                    } else {
                        Log.e("HttpUtil", "HttpWrapper onError - httpCode： " + httpCode + ", errMsg： " + errMsg);
                    }
                }
            }
        });
    }

    /**
     * Report sdk error, through the Aliyun log service when it is in use, else to the error endpoint
     * @param logContent error content
     */
    public static void reportSdkLog(final String logContent) {
        // The message holds the API level, the SDK version, the content, the time in milliseconds
        // and as GMT+8, and the login info as JSON.
        long timestamp = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("Android" + Build.VERSION.SDK_INT + " SDK3.8.12.1 ");
        builder.append(logContent + " , ");
        builder.append("timestamp：" + timestamp + " GMT8Time：" + ActivityUtil.getGMT8Time(timestamp) + " , ");
        builder.append(AccountManager.instance.toJson(AccountManager.instance.loginInfo).toString());
        final String msg = builder.toString();
        Log.d("HttpUtil", "reportSDKLog - " + msg);

        // With logReportType 2 and the Aliyun reporter enabled, the message goes only to Aliyun,
        // on a new thread. If the reporter is enabled but not initialized, the message is dropped.
        // A disabled reporter falls through to the HTTP path.
        if (SdkConfig.logReportType == 2) {
            AliLogReporter reporter = AliLogReporter.InstanceHolder.INSTANCE;
            if (reporter.enabled) {
                Map<String, String> data = new HashMap<>();
                data.put("message", msg);
                if (reporter.initialized) {
                    new Thread(new AliLogSendTask(reporter, data)).start();
                }
                return;
            }
        }

        final boolean debugMode = ActivityUtil.isDebuggable(ActivityUtil.getAppContext());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("message", msg);
        // This goes to a single URL from formatUrl rather than through a host list, so the only
        // retries are the timeout retries below.
        final String url = DebugPreferences.formatUrl("https://%s.gamesdk.example/error");
        final String content = buildEncryptedBody(params);

        // These headers match doRequest's device branch, except that X-Source, X-Device-Country
        // and Content-Type are not added.
        final Map<String, String> headers2 = new HashMap<>();
        final String netType = DeviceInfo.getNetworkType(ActivityUtil.getAppContext());
        headers2.put("X-Env-Mode", debugMode ? "debug" : "release");
        headers2.put("X-Game-Id", ActivityUtil.getQcGameID());
        headers2.put("X-Game-Version", "" + ActivityUtil.getVersionName(ActivityUtil.getAppContext()));
        headers2.put("X-Game-Package", ActivityUtil.getAppPackageName());
        headers2.put("X-Game-Sign", AppSigner.getSignature(ActivityUtil.getAppContext()));
        headers2.put("X-Sdk-Version", "3.8.12.1");
        headers2.put("X-Device-Os", "android " + Build.VERSION.RELEASE);
        String gaid;
        synchronized (DeviceInfo.class) {
            gaid = DeviceInfo.gaid;
        }
        if (!TextUtils.isEmpty(gaid)) {
            synchronized (DeviceInfo.class) {
                gaid = DeviceInfo.gaid;
            }
            headers2.put("X-Device-Gaid", gaid);
        }
        String androidId = DeviceInfo.getAndroidId(ActivityUtil.getAppContext());
        headers2.put("X-Device-AndroidId", androidId);
        if (!TextUtils.isEmpty(SdkConfig.appsFlyerId)) {
            headers2.put("X-Appsflyer-Id", SdkConfig.appsFlyerId);
        }
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            headers2.put("X-Device-Terminal", StringEncoder.encode(model));
        }
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            headers2.put("X-Device-Brand", StringEncoder.encode(brand));
        }
        if (!TextUtils.isEmpty(DeviceInfo.operatorName)) {
            headers2.put("X-Net-Operators", StringEncoder.encode(DeviceInfo.operatorName));
        }
        if (!TextUtils.isEmpty(netType)) {
            headers2.put("X-Net-Type", netType);
        }
        DeviceInfo deviceInfo = DeviceInfo.instance;
        String deviceId;
        synchronized (deviceInfo) {
            deviceId = deviceInfo.deviceId;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            headers2.put("X-Device-Id", deviceId);
        }

        HttpClient.requestAsync(url, headers2, content, HttpClient.HttpMethod.POST, decryptor, null, new HttpClient.Callback() {
            // One counter is shared by every retry, because the same callback object is reused.
            // Starting at 3: the first timeout drops it to 2 and retries, the second drops it to 1
            // and retries, the third drops it to 0 and falls through. That makes three attempts in
            // all.
            public int retries = 3;

            @Override
            public void onSuccess(String msg2) {
                Log.d("HttpUtil", "Report msg: " + msg2);
            }

            @Override
            public void onError(int respCode, String message, Exception exception) {
                Log.i("HttpUtil", "Report error respCode: " + respCode + " message: " + message + " Exception: " + exception.getLocalizedMessage());
                if ((exception instanceof TimeoutException) || (exception instanceof SocketTimeoutException)) {
                    this.retries--;
                    if (this.retries > 0) {
                        HttpClient.requestAsync(url, headers2, content, HttpClient.HttpMethod.POST, HttpWrapper.decryptor, null, this);
                        Log.i("HttpUtil", "Report error time out " + this.retries + " " + message);
                        return;
                    }
                }
                // The shared ErrorReporter is created on first use, with a check repeated under
                // the class lock so only one instance is made.
                if (ErrorReporter.instance == null) {
                    synchronized (ErrorReporter.class) {
                        if (ErrorReporter.instance == null) {
                            ErrorReporter.instance = new ErrorReporter();
                        }
                    }
                }
                ErrorReporter errorReporter = ErrorReporter.instance;
                // either keep the message for later or send it on the reporter's executor
                if (DebugPreferences.isReportPaused(ActivityUtil.getAppContext()) && DebugPreferences.isReportCacheEnabled(ActivityUtil.getAppContext())) {
                    // Only non-empty messages not already pending are kept. If the pending list is
                    // null, the message is not stored.
                    if (!TextUtils.isEmpty(msg)) {
                        List<String> pending = ErrorReporter.pendingMessages;
                        if (pending != null && !pending.contains(msg)) {
                            pending.add(msg);
                        }
                    }
                } else {
                    // If the reporter has no executor, the task is never run.
                    ErrorReportTask task = new ErrorReportTask(errorReporter, msg);
                    ThreadPoolExecutor executor = errorReporter.executor;
                    if (executor != null) {
                        executor.execute(task);
                    }
                }
            }
        });
    }
}
