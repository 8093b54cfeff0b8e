/*
 * Builds JSON strings, one method per event. Each method writes a "method" name plus its own
 * fields into one shared map, then serializes the whole map through getMsgStr. The map lives as
 * long as the instance and is never cleared. So every string carries the current call's keys and
 * any keys left by earlier calls on the same instance, and a later put replaces an earlier value
 * under the same key.
 */
package com.selvora.xianjian;

import android.os.Build;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 奇趣的通信对象，给 cp 方发送通信数据
 */
class QiQuMsg {
    /**
     * Single map reused by every method; most values are Strings, but some calls put Integers,
     * Maps or Lists, which Gson writes as JSON numbers, objects or arrays.
     */
    private final Map<String, Object> msgMap = new HashMap<>();

    String init(String partnerId, String version, String totalMem,
                int notchSize) {
        msgMap.put("method", "Init");
        msgMap.put("partnerId", partnerId);
        msgMap.put("version", version);
        msgMap.put("ram", totalMem);
        // Example: notchSize 32 is stored as the string "32", so it appears quoted in the JSON,
        // unlike the integer count in forumMsgCountCallback.
        msgMap.put("notchSize", Integer.toString(notchSize));
        return getMsgStr();
    }

    String battery(float batteryPct) {
        msgMap.put("method", "Battery");
        // Float.toString keeps the value as the caller passed it, e.g. 0.75f gives "0.75" and 75f
        // gives "75.0"; no scaling happens here.
        msgMap.put("battery", Float.toString(batteryPct));
        return getMsgStr();
    }

    String network(String netType) {
        msgMap.put("method", "Network");
        msgMap.put("type", netType);
        return getMsgStr();
    }

    String devices(String macAddress, String deviceId, String imei,
                   String packageName, String zsyImei, String zsyImsi, String oaId,
                   String anId, String zsyChannel, String sdkAppId) {
        msgMap.put("method", "Devices");
        msgMap.put("mac", macAddress);
        msgMap.put("uuid", deviceId);
        msgMap.put("imei", imei);
        // The OS version is read from the running device rather than taken from the caller.
        msgMap.put("os", Build.VERSION.RELEASE);
        msgMap.put("package_name", packageName);
        msgMap.put("zsy_imei", zsyImei);
        msgMap.put("zsy_imsi", zsyImsi);
        msgMap.put("oa_id", oaId);
        msgMap.put("an_id", anId);
        msgMap.put("zsy_channel", zsyChannel);
        msgMap.put("sdkAppId", sdkAppId);
        return getMsgStr();
    }

    String login(String token, int gunFuNum, String sdkAppId, Map<String, Object> data, int debug, int godMode,
                 int gsTool, int isDev, int outServer, int testServer, int isLog) {
        msgMap.put("method", "Login");
        msgMap.put("token", token);
        // gunFuNum goes in as an Integer and is written as a JSON number, while the seven flag
        // ints below become strings, e.g. debug 1 becomes "1".
        msgMap.put("gunFuNum", gunFuNum);
        msgMap.put("sdkAppId", sdkAppId);
        msgMap.put("debug", String.valueOf(debug));
        msgMap.put("godMode", String.valueOf(godMode));
        msgMap.put("gsTool", String.valueOf(gsTool));
        msgMap.put("isDev", String.valueOf(isDev));
        msgMap.put("outServer", String.valueOf(outServer));
        msgMap.put("testServer", String.valueOf(testServer));
        msgMap.put("isLog", String.valueOf(isLog));
        // With null data this call writes no SdkExtraData, so a value set by an earlier login on
        // the same instance is still emitted.
        if (data != null) {
            msgMap.put("SdkExtraData", data);
        }
        return getMsgStr();
    }

    String logout() {
        msgMap.put("method", "Logout");
        return getMsgStr();
    }

    String exit() {
        msgMap.put("method", "Exit");
        return getMsgStr();
    }

    String recharge(String code) {
        msgMap.put("method", "Recharge");
        msgMap.put("code", code);
        return getMsgStr();
    }

    String onJsCallback(String message) {
        msgMap.put("method", "OnJSCallback");
        msgMap.put("url", message);
        return getMsgStr();
    }

    String share2ForumCallback(boolean isSuccess, String message) {
        msgMap.put("method", "Share2ForumCallback");
        // The flag is inverted into a number: true is sent as 0 and false as 1.
        msgMap.put("success", isSuccess ? 0 : 1);
        msgMap.put("msg", message);
        return getMsgStr();
    }

    String forumMsgCountCallback(int msgCount) {
        msgMap.put("method", "ForumMsgCountCallback");
        msgMap.put("count", msgCount);
        return getMsgStr();
    }

    String onUpload2Cos(String code, Map<String, String> cosPaths, String exData, boolean isAvatar) {
        // One callback serves two upload paths; only the method name tells the receiver which one
        // produced the result.
        msgMap.put("method", isAvatar ? "SelectImage2Cos" : "UploadImage2Cos");
        msgMap.put("code", code);
        msgMap.put("cosPaths", cosPaths);
        msgMap.put("exData", exData);
        return getMsgStr();
    }

    String onDownloadByCos(String code, List<String> fail, List<String> complete, String exData) {
        msgMap.put("method", "DownloadImageByCos");
        msgMap.put("code", code);
        msgMap.put("exData", exData);
        msgMap.put("failCosPaths", fail);
        msgMap.put("completeCosPaths", complete);
        return getMsgStr();
    }

    String onDeleteByCos(String code, List<String> cosPaths, String exData) {
        msgMap.put("method", "DeleteImageByCos");
        msgMap.put("code", code);
        msgMap.put("cosPaths", cosPaths);
        msgMap.put("exData", exData);
        return getMsgStr();
    }

    String onRecordAudio(String code, String message, String cosPath, String presignedUrl, String exData) {
        msgMap.put("method", "RecordAudioResult");
        msgMap.put("code", code);
        msgMap.put("message", message);
        msgMap.put("cosPath", cosPath);
        msgMap.put("presignedURL", presignedUrl);
        msgMap.put("exData", exData);
        return getMsgStr();
    }

    String onTopOnAd(String placementId) {
        msgMap.put("method", "AdLoad");
        msgMap.put("placementID", placementId);
        return getMsgStr();
    }

    String googleTranslate(int code, String text, String exId) {
        msgMap.put("method", "GoogleTranslate");
        msgMap.put("text", text);
        // code is sent as a string, e.g. 200 becomes "200", whereas lbDownloadProportion sends its
        // percent as a number.
        msgMap.put("code", String.valueOf(code));
        msgMap.put("exId", exId);
        return getMsgStr();
    }

    String onQCShare(String content) {
        msgMap.put("method", "QCShare");
        msgMap.put("type", content);
        return getMsgStr();
    }

    String lbDownloadProportion(int percent) {
        msgMap.put("method", "LBDownloadProportion");
        msgMap.put("result", percent);
        return getMsgStr();
    }

    String onQCWXLogin(String openId) {
        msgMap.put("method", "WXLogin");
        msgMap.put("openID", openId);
        return getMsgStr();
    }

    String onQCWXAccessToken(String accessToken) {
        msgMap.put("method", "WXAccessToken");
        msgMap.put("accessToken", accessToken);
        return getMsgStr();
    }

    String onTTLiveInit(String ret) {
        msgMap.put("method", "TTLiveInit");
        msgMap.put("ret", ret);
        return getMsgStr();
    }

    String onTTLiveStart(String state) {
        msgMap.put("method", "TTLiveStart");
        msgMap.put("state", state);
        return getMsgStr();
    }

    String onUpdateProfilePhoto(String code, String cosPath, String presignedUrl, String exData) {
        msgMap.put("method", "UpdateProfilePhoto");
        msgMap.put("code", code);
        msgMap.put("cosPath", cosPath);
        msgMap.put("presignedURL", presignedUrl);
        msgMap.put("exData", exData);
        return getMsgStr();
    }

    private String getMsgStr() {
        // A new Gson is built per call; pretty printing makes the result span several lines, and
        // disabling HTML escaping keeps characters such as <, > and & in URLs and text literal
        // instead of unicode escapes.
        return new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create()
                .toJson(msgMap);
    }
}
