/*
 * Sends SDK log lines to an Aliyun SLS project through the producer library, and builds the map of
 * app, device and network headers that goes with SDK traffic. The shared instance comes from
 * InstanceHolder. setConfig reads six credential and target keys on the caller's thread. It then
 * builds the producer config and client on the UI thread under the instance lock, and once built
 * it sends a startup message through ReportTask. The initialized flag guards that build, so the
 * first config that builds a client stays in use until a reset. buildHeaderParams does not touch
 * the producer and reads the helper classes afresh on each call.
 */
package com.privirix.qcsdk.secure;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AliLogReporter {

    /**
     * Set true only after the client constructor returns. While it is true, queued setup runnables
     * skip building, so later configs are ignored until a null or incomplete config resets it.
     */
    public boolean initialized = false;

    public boolean enabled = false;

    public boolean running = false;

    public LogProducerConfig producerConfig = null;

    /**
     * Built with an AliLogCallback bound to this reporter; a failed constructor leaves the
     * previous value in place.
     */
    public LogProducerClient producerClient = null;

    /**
     * Cached across calls to buildHeaderParams; filled from the http.agent system property the
     * first time it is empty.
     */
    public String userAgent = null;

    /**
     * Lazy load, thread safe.
     */
    public static final class InstanceHolder {
        public static final AliLogReporter INSTANCE = new AliLogReporter();
    }

    /**
     * All six keys are required. A missing key throws before anything is scheduled: producerClient
     * is cleared and initialized reset, so a later valid config builds a new producer. A null config
     * resets initialized but keeps the existing producer objects.
     */
    public synchronized void setConfig(final Context context, JSONObject config) {
        if (config != null) {
            try {
                final String accessKeyId = config.getString("access_key_id");
                final String accessKeySecret = config.getString("access_key_secret");
                final String securityToken = config.getString("security_token");
                final String endpoint = config.getString("endpoint");
                final String logStore = config.getString("log_store");
                final String project = config.getString("project");
                // Only the key reads happen synchronously. The build is deferred to the UI thread,
                // so setConfig returns before the producer exists and initialized can still be
                // false right after the call.
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A producer already built makes this runnable do nothing, so a second
                        // valid config does not replace the first.
                        if (!initialized) {
                            synchronized (AliLogReporter.this) {
                                try {
                                    Log.d("AliLogReportDelegate", "setConfig first");
                                    producerConfig = new LogProducerConfig(endpoint, project, logStore, accessKeyId, accessKeySecret, securityToken);

                                    producerConfig.setTopic("privirix_sdk");
                                    producerConfig.addTag("sdk", "privirix_sdk");
                                    // Batching: a packet is cut at 1024 * 1024 bytes, 1024 logs or
                                    // the 3 * 1000 timeout, the buffer is capped at 64 * 1024 *
                                    // 1024 bytes, and one thread sends.
                                    producerConfig.setPacketLogBytes(1024 * 1024);
                                    producerConfig.setPacketLogCount(1024);
                                    producerConfig.setPacketTimeout(3 * 1000);
                                    producerConfig.setMaxBufferLimit(64 * 1024 * 1024);
                                    producerConfig.setSendThreadCount(1);

                                    // 日志持久化
                                    producerConfig.setPersistent(1);
                                    // Persisted logs go to log.dat under the directory
                                    // DebugPreferences returns for "AliyunLog", spread over at
                                    // most 10 files of 1024 * 1024 bytes and 1024 * 64 = 65536
                                    // logs.
                                    String dir = DebugPreferences.getDirectory(context, "AliyunLog");
                                    producerConfig.setPersistentFilePath(dir + "/" + "log" + ".dat");
                                    producerConfig.setPersistentForceFlush(1);
                                    producerConfig.setPersistentMaxFileCount(10);
                                    producerConfig.setPersistentMaxFileSize(1024 * 1024);
                                    producerConfig.setPersistentMaxLogCount(1024 * 64);

                                    // 实际创建 producer 对象
                                    producerClient = new LogProducerClient(producerConfig, new AliLogCallback(AliLogReporter.this));
                                    // Reached only if the client was built; a LogProducerException
                                    // skips this line, leaves initialized false and lets a later
                                    // setConfig try again.
                                    initialized = true;

                                    long timeStamp = System.currentTimeMillis();
                                    // Startup message built from the platform SDK level, the
                                    // current millisecond timestamp and its GMT+8 form from
                                    // ActivityUtil.
                                    String testMessage = "Android" + Build.VERSION.SDK_INT + " SDK3.8.12.1 ";
                                    testMessage = testMessage + "阿里SLS初始化" + " , ";
                                    testMessage = testMessage + "timestamp：" + timeStamp + " GMT8Time：" + ActivityUtil.getGMT8Time(timeStamp) + " , ";
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("message", testMessage);
                                    if (initialized) {
                                        // ReportTask runs on a new thread rather than on the UI
                                        // thread this runnable occupies.
                                        new Thread(new ReportTask(AliLogReporter.this, params)).start();
                                    }
                                } catch (LogProducerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                producerClient = null;
                initialized = false;
            }
        } else {
            initialized = false;
        }
    }

    /**
     * Builds a fresh header map on every call; required fields are always put, while optional ones
     * are added only when their source value is present.
     */
    public HashMap<String, String> buildHeaderParams() {
        Log.i("AliLogReportDelegate", "getHeaderParams");
        HashMap<String, String> headers = new HashMap<>();
        try {
            // Read first but added near the end, and only when non-empty.
            String networkType = DeviceInfo.getNetworkType(ActivityUtil.getAppContext());
            headers.put("X-Env-Mode", (ActivityUtil.isDebuggable(ActivityUtil.getAppContext()) ? "debug" : "release"));
            headers.put("X-Game-Id", ActivityUtil.getQcGameID());
            headers.put("X-Game-Version", "" + ActivityUtil.getVersionName(ActivityUtil.getAppContext()));
            headers.put("X-Game-Package", ActivityUtil.getAppPackageName());
            headers.put("X-Game-Sign", AppSigner.getSignature(ActivityUtil.getAppContext()));
            headers.put("X-Sdk-Version", "3.8.12.1");
            headers.put("X-Device-Os", "android " + Build.VERSION.RELEASE);
            // The GAID is read under the DeviceInfo class lock, and its header is added only when
            // a value has been set.
            String gaid = null;
            synchronized (DeviceInfo.class) {
                gaid = DeviceInfo.gaid;
            }
            if (gaid != null) {
                synchronized (DeviceInfo.class) {
                    gaid = DeviceInfo.gaid;
                }
                headers.put("X-Device-Gaid", gaid);
            }
            headers.put("X-Device-AndroidId", DeviceInfo.getAndroidId(ActivityUtil.getAppContext()));
            if (SdkConfig.appsFlyerId != null) {
                headers.put("X-Appsflyer-Id", SdkConfig.appsFlyerId);
            }
            // Model, brand and operator name pass through StringEncoder.encode before use, and
            // each one is skipped when empty.
            String terminal = Build.MODEL;
            if (!TextUtils.isEmpty(terminal)) {
                headers.put("X-Device-Terminal", StringEncoder.encode(terminal));
            }
            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand)) {
                headers.put("X-Device-Brand", StringEncoder.encode(brand));
            }
            if (!TextUtils.isEmpty(DeviceInfo.operatorName)) {
                headers.put("X-Net-Operators", StringEncoder.encode(DeviceInfo.operatorName));
            }
            if (!TextUtils.isEmpty(networkType)) {
                headers.put("X-Net-Type", networkType);
            }
            String deviceId = null;
            // The device id is read under the DeviceInfo instance's own lock, not the class lock
            // used for the GAID.
            DeviceInfo deviceInfo = DeviceInfo.instance;
            synchronized (deviceInfo) {
                deviceId = deviceInfo.deviceId;
            }
            if (!TextUtils.isEmpty(deviceId)) {
                headers.put("X-Device-Id", deviceId);
            }

            // Put unconditionally, so a null SdkConfig.source is stored as a null value, which
            // HashMap allows.
            headers.put("X-Source", SdkConfig.source);

            if (TextUtils.isEmpty(userAgent)) {
                userAgent = System.getProperty("http.agent");
            }
            if (!TextUtils.isEmpty(userAgent)) {
                headers.put("X-User-Agent", userAgent);
            }

            // Wi-Fi and mobile IP headers come from DebugPreferences and are skipped when null or
            // empty.
            String wifiIp = DebugPreferences.getWifiIp(ActivityUtil.getAppContext());
            if (null != wifiIp && !TextUtils.isEmpty(wifiIp)) {
                headers.put("X-Wifi-Ip", wifiIp);
            }
            String mobileIp = DebugPreferences.getMobileIp();
            if (null != mobileIp && !TextUtils.isEmpty(mobileIp)) {
                headers.put("X-Mobile-Ip", mobileIp);
            }
            if (!TextUtils.isEmpty(SdkConfig.deviceCountry)) {
                headers.put("X-Device-Country", SdkConfig.deviceCountry);
            }
        } catch (Exception e) {
            // Any exception is only printed, so the caller gets whatever headers were added before
            // the failure.
            e.printStackTrace();
        }
        return headers;
    }
}
