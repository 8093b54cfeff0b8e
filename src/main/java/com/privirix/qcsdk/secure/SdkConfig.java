/*
 * Holds the SDK's mutable static settings and wraps every call to the SDK server. request builds
 * the URL from the region's host and posts through HttpWrapper. It always reduces the outcome to a
 * parsed JSON answer or null, which isSuccess, dataOf and messageOf then read. The agreement and
 * log-config requests use that path and store what a successful answer carries; translate posts to
 * its own endpoint through HttpClient.
 */
package com.privirix.qcsdk.secure;

import com.privirix.qcsdk.abroad.HttpCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the channel SDK, and its requests to the SDK server.
 */
public class SdkConfig {

    public enum Region {
        None, Asia
    }

    public static Region region = Region.None;
    public static int realNameSwitch = 0;
    public static boolean memoryOnly = false;
    public static boolean suppressDialogs = false;
    public static boolean loginInProgress = false;
    public static String storeChannel = "google";
    public static String appsFlyerId;
    public static String source = "";
    public static String deviceCountry;
    /** 2: errors go to the Aliyun log service. */
    public static int logReportType = 0;
    public static JSONObject aliLogConfig;

    public static final String TAIWAN_SERVICE_URL = "https://law.gamestudio.example/zh-tw/service_agreement.html";
    public static final String TAIWAN_PRIVACY_URL = "https://law.gamestudio.example/zh-tw/privacy_policy.html";
    /** The link texts of the agreement line that the server's names replace. */
    public static final String AGREEMENT_SERVICE_URL_TEXT_B = "《用户协议》";
    public static final String AGREEMENT_PRIVACY_URL_TEXT_B = "《隐私政策》";

    private static final String TRANSLATE_URL = "https://translate.gamesdk.example/translate";

    /** The preferences file of the agreement pages' cached addresses and names. */
    public static final String AGREEMENT_CACHE = "com.privirix.qcabroadsdk.AgreementUrlCache";

    /** The SDK server of the region. */
    public static String[] hosts() {
        // Region None picks one host and every other region picks the other; a fresh one-element
        // array is built on each call.
        return new String[]{"https://" + (region == Region.None ? "sdk-hw" : "sdk-sg") + ".sdkvendor.example"};
    }

    /**
     * Posts to the SDK server; the callback gets its answer ({"code", "msg", "data"}), or null when
     * no answer came.
     */
    public static void request(String path, Map<String, Object> params, final Callback<JSONObject> callback) {
        String[] hosts = hosts();
        for (int i = 0; i < hosts.length; i++) {
            // Appending in place is harmless because hosts() returned a new array, so no stored
            // value gains the path.
            hosts[i] += path;
        }
        new HttpWrapper().send(hosts, null, params, HttpClient.HttpMethod.POST, new HttpClient.Callback() {
            @Override
            public void onSuccess(String body) {
                JSONObject answer;
                try {
                    // A body that is not JSON is passed on as null, the same as a failed request.
                    answer = new JSONObject(body);
                } catch (Exception e) {
                    answer = null;
                }
                // callback must not be null, since both branches call it unconditionally.
                callback.onResult(answer);
            }

            @Override
            public void onError(int statusCode, String body, Exception exception) {
                callback.onResult(null);
            }
        }, true);
    }

    /** Whether the server's answer says the request succeeded. */
    public static boolean isSuccess(JSONObject answer) {
        // A missing code reads as -1, so only an explicit code 0 passes: {"code":0} succeeds,
        // while {"code":1} and a null answer do not.
        return answer != null && answer.optInt("code", -1) == 0;
    }

    /** The data of a successful answer, else null. */
    public static JSONObject dataOf(JSONObject answer) {
        // A success without a data object also gives null.
        return isSuccess(answer) ? answer.optJSONObject("data") : null;
    }

    /** What the answer says, or that none came. */
    public static String messageOf(JSONObject answer) {
        // An answer without msg yields the empty string.
        return answer == null ? "network error" : answer.optString("msg");
    }

    /** Caches the agreement pages' addresses and names; the callback gets them, or null. */
    public static void requestAgreementConfig(final Callback callback) {
        request("/v1/agreement/config", new HashMap<String, Object>(), new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject answer) {
                JSONObject data = dataOf(answer);
                if (data != null) {
                    String[] keys = {"agreement_service_url", "agreement_service_name", "agreement_privacy_url", "agreement_privacy_name"};
                    for (String key : keys) {
                        // All four keys are written, a missing field as null; on failure the
                        // previously cached values stay.
                        EncryptedPreferences.putString(AGREEMENT_CACHE, key, data.optString(key, null));
                    }
                }
                // The callback gets null on any failure and must not be null.
                callback.onResult(data);
            }
        });
    }

    /** Fetches the Aliyun log service's settings into aliLogConfig. */
    public static void requestAliLogConfig(final Callback callback) {
        request("/v1/log/config", new HashMap<String, Object>(), new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject answer) {
                JSONObject data = dataOf(answer);
                if (data != null) {
                    // A failed request keeps whatever aliLogConfig held before.
                    aliLogConfig = data;
                }
                callback.onResult(data);
            }
        });
    }

    /** Translates the text into lang ("ja-jp", ...); the callback gets the translation or the error. */
    public static void translate(String text, String lang, HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("text", text);
        params.put("lang", lang);
        // The parameters pass through HttpClient.buildQuery and go as the POST body; the adapter
        // hands the outcome to callback.
        HttpClient.requestAsync(TRANSLATE_URL, null, HttpClient.buildQuery(params, true), HttpClient.HttpMethod.POST,
                null, null, new TranslateCallbackAdapter(callback));
    }
}
