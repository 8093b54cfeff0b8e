/*
 * Exposes the Android side of a bridge that Unity game code calls by name, turning each call into
 * an SDK action, a message posted through QiQuGameAgent, or a String answer. Each public method
 * carries a MidInvokeEval annotation whose flags match its signature: jstr marks a String
 * argument, context a Context argument, and eval marks methods that return a String value instead
 * of acting. Most void handlers parse the JSON string with Gson or an entity constructor and hand
 * the result to QiQuGameAgent.sendMessage under an AGENT_ code. The dozens of funnel-tracking
 * handlers all go through eventNew. The only mutable state here is playerId, which Event sets and
 * AdLoad reads, so ad loads before the first Event carry an empty id.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.core.os.ConfigurationCompat;

import com.google.gson.Gson;
import com.tellelix.MidSdk;
import com.tellelix.common.MidCache;
import com.tellelix.cos.MidCloudObjectStorage;
import com.tellelix.cos.listener.IMidUploadCosListener;
import com.tellelix.crop.MidProfilePhoto;
import com.tellelix.crop.MidProfilePhotoParams;
import com.selvora.xianjian.annotation.MidInvokeEval;
import com.selvora.xianjian.dai.DownloadUtils;
import com.selvora.xianjian.entity.MidCosInfo;
import com.selvora.xianjian.entity.QiQuEvent;
import com.selvora.xianjian.entity.QiQuRecharge;
import com.selvora.xianjian.entity.QiQuShareForum;
import com.selvora.xianjian.entity.QiQuTranslate;
import com.selvora.xianjian.entity.QiQuZsyServicer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * One instance is built with the shared agent and holds the download helper. Some annotation names
 * appear twice, such as Battery and Network, once for a void handler and once with eval set for
 * the String-returning variant.
 */
public class MidUnityJavaBridge {

    /**
     * Log tag used by dump for every debug line this bridge writes.
     */
    private static final String QIQU_INVOKE_TAG = "MS.game.invoke";

    /**
     * Shared game agent whose public fields (isInit, minLv, fps, isAlreadyLogin) this bridge
     * writes directly.
     */
    private final QiQuGameAgent agent;

    /**
     * Built once from the constructor's Context and reused for every DownloadApkAndInstall call.
     */
    private final DownloadUtils downloadUtils;

    /**
     * Role id from the most recent Event call; starts empty and is only read by adLoad.
     */
    private String playerId = "";

    MidUnityJavaBridge(QiQuGameAgent agent, Context context) {
        this.agent = agent;
        // The Context is used only here, to build the download helper; handlers receive their own
        // Context per call.
        this.downloadUtils = new DownloadUtils(context);
    }

    /**
     * ----------------------------------------------------------------------------------
     * ---------------------------------注： untiy --> android -------------------------------------
     * ----------------------------------------------------------------------------------**/

    @MidInvokeEval(method = "Init", jstr = true, context = true)
    public void init(Context context, String jstr) {
        // Marked as initialised before any parsing, so the flag is set even when jstr holds no
        // valid number.
        agent.isInit = true;
        dump("Init called jstr:" + jstr);

        // An empty or null jstr leaves minLv at its earlier value, while a non-numeric one resets
        // it to 0. For example, "35" sets minLv to 35 and "abc" sets it to 0.
        if (!TextUtils.isEmpty(jstr)) {
            try {
                agent.minLv = Integer.parseInt(jstr);
            } catch (NumberFormatException ex) {
                agent.minLv = 0;
            }
        }

        // Initial settings go back to Unity before any login is started, so the game receives them
        // first.
        QiQuGameAgent.sendToUnity(agent.getInitSettingString(context));
        // From Android 13 (TIRAMISU) onward, login is started automatically only when the cached
        // isNotificationPermission flag is true, and only then is isAlreadyLogin set. Otherwise a
        // later Login call must start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (MidCache.getSharedBoolean("isNotificationPermission", false)) {
                agent.isAlreadyLogin = true;
                QiQuGameAgent.sendEmptyMessage(QiQuGameAgent.AGENT_LOGIN);
            }
        } else {
            // On older Android versions login always starts at Init, and isAlreadyLogin is not set
            // here.
            QiQuGameAgent.sendEmptyMessage(QiQuGameAgent.AGENT_LOGIN);
        }
    }

    @MidInvokeEval(method = "Battery")
    public void battery() {
        // Pushes the level to Unity as a message; the eval variant BatteryEval returns the same
        // value directly as a String.
        QiQuGameAgent.sendToUnity(new QiQuMsg().battery(QiQuGameAgent.getBatteryLevel()));
    }

    @MidInvokeEval(method = "Network", context = true)
    public void network(Context context) {
        QiQuGameAgent.sendToUnity(new QiQuMsg().network(QiQuGameAgent.getNetworkType(context)));
    }

    @MidInvokeEval(method = "Clipboard", jstr = true, context = true)
    public void clipboard(Context context, String jstr) {
        // A null or empty string is ignored, so the clipboard keeps its earlier content.
        if (TextUtils.isEmpty(jstr)) return;
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label carries the current time in milliseconds, so each copied clip gets a distinct
        // label; only the text jstr is what gets pasted.
        ClipData clip = ClipData.newPlainText("XianJian" + System.currentTimeMillis(), jstr);
        clipboardManager.setPrimaryClip(clip);
    }

    @MidInvokeEval(method = "Login")
    public void login() {
        QiQuGameAgent.sendEmptyMessage(QiQuGameAgent.AGENT_LOGIN);
    }

    @MidInvokeEval(method = "Logout")
    public void logout() {
        QiQuGameAgent.sendEmptyMessage(QiQuGameAgent.AGENT_LOGOUT);
    }

    @MidInvokeEval(method = "Recharge", jstr = true)
    public void recharge(String jstr) {
        // Gson maps the JSON fields onto QiQuRecharge, and the agent's handler for AGENT_RECHARGE
        // receives the parsed object, not the raw string.
        QiQuRecharge qiQuRecharge = new Gson().fromJson(jstr, QiQuRecharge.class);
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_RECHARGE, qiQuRecharge);
    }

    @MidInvokeEval(method = "AdLoad", jstr = true, context = true)
    public void adLoad(Context context, String jstr) {
        // Passes the role id stored by the last event call; if no Event has come yet, this is the
        // empty string.
        MidEvalHelper.getInstance().AdLoad(context, jstr, playerId);
    }

    @MidInvokeEval(method = "Event", jstr = true)
    public void event(String jstr) {
        QiQuEvent event = new QiQuEvent(jstr);
        // Each Event overwrites playerId, so later AdLoad calls use the role of the most recent
        // event.
        playerId = event.RoleId;
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_EVENT, event);
    }

    @MidInvokeEval(method = "WebView", jstr = true)
    public void webView(String jstr) {
        // The raw JSON is handed to the agent unparsed; its format is defined by
        // QiQuGameAgent.webView.
        agent.webView(jstr);
    }

    @MidInvokeEval(method = "SetFPS", jstr = true)
    public void setFPS(String jstr) {
        // Integer.parseInt also throws NumberFormatException for null, so a null or non-numeric
        // value only logs and leaves fps unchanged.
        try {
            agent.fps = Integer.parseInt(jstr);
        } catch (NumberFormatException e) {
            dump("MidUnityJavaBridge,invoke SetFPS：error：" + e.toString());
        }
    }

    @MidInvokeEval(method = "Exit", context = true)
    public void exit(Context context) {
        ((Activity) context).finish();
        // Finishing the Activity is followed by System.exit(0), which ends the whole process at
        // once, so nothing after this runs.
        System.exit(0);
    }

    @MidInvokeEval(method = "PopUpExit")
    public void popUpExit() {
        // Unlike Exit, this leaves closing to the SDK's exit flow and does not end the process
        // here.
        MidSdk.Game.exit();
    }

    @MidInvokeEval(method = "QCShare", jstr = true)
    public void share(String jstr) {
        // The JSON string is forwarded untouched under AGENT_SHARE.
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_SHARE, jstr);
    }

    @MidInvokeEval(method = "ShowZsyServicer", jstr = true)
    public void showZsyServicer(String jstr) {
        // QiQuZsyServicer parses the string in its own constructor, not through Gson.
        QiQuZsyServicer servicer = new QiQuZsyServicer(jstr);
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_SHOW_ZSY_SERVICER, servicer);
    }

    @MidInvokeEval(method = "ShowQcServicer", jstr = true)
    public void showQcServicer(String jstr) {
        QiQuZsyServicer servicer = new QiQuZsyServicer(jstr);
        // Routed to the same AGENT_SHOW_ZSY_SERVICER message as ShowZsyServicer, so both names
        // open the same handler.
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_SHOW_ZSY_SERVICER, servicer);
    }

    @MidInvokeEval(method = "ShowZsyAccountCenter", jstr = true)
    public void showZsyAccountCenter(String jstr) {
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_SHOW_ZSY_ACCOUNT_CENTER, jstr);
    }

    @MidInvokeEval(method = "ShowQcAccountCenter", jstr = true)
    public void showQcAccountCenter(String jstr) {
        // Uses the same message code as ShowZsyAccountCenter, so both names reach the same agent
        // handler.
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_SHOW_ZSY_ACCOUNT_CENTER, jstr);
    }

    @MidInvokeEval(method = "ShowZsyPrivacySetting", jstr = true)
    public void showZsyPrivacySetting(String jstr) {
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_SHOW_ZSY_PRIVACY_SETTING, jstr);
    }

    @MidInvokeEval(method = "OpenForum", jstr = true)
    public void openForum(String jstr) {
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_OPEN_FORUM, jstr);
    }

    @MidInvokeEval(method = "GoogleTranslate", jstr = true)
    public void googleTranslate(String jstr) {
        QiQuTranslate googleTranslate = new Gson().fromJson(jstr, QiQuTranslate.class);
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_GOOGLE_TRANSLATE, googleTranslate);
    }

    @MidInvokeEval(method = "AppScore")
    public void openReview() {
        // An empty payload is sent because the handler needs only the message code.
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_OPEN_REVIEW, "");
    }

    @MidInvokeEval(method = "Share2Forum", jstr = true)
    public void share2Forum(String jstr) {
        QiQuShareForum shareForum = new Gson().fromJson(jstr, QiQuShareForum.class);
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_SHARE_TO_FORUM, shareForum);
    }

    @MidInvokeEval(method = "ForumMsgCount", jstr = true)
    public void forumMsgCount(String jstr) {
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_FORUM_MSG_COUNT, jstr);
    }

    @MidInvokeEval(method = "StartRecordAudio", context = true)
    public void startRecordAudio(Context context) {
        MidRecordAudio.getInstance().startRecord((Activity) context);
    }

    @MidInvokeEval(method = "StopRecordAudio", jstr = true, context = true)
    public void stopRecordAudio(Context context, String jstr) {
        // With no JSON the recording stops with every upload parameter null. With JSON, the
        // player, bucket, region and extra data are taken from MidCosInfo.
        if (TextUtils.isEmpty(jstr)) {
            MidRecordAudio.getInstance().stopRecord(null, null, null, null);
        } else {
            MidCosInfo cosInfo = new Gson().fromJson(jstr, MidCosInfo.class);
            MidRecordAudio.getInstance().stopRecord(cosInfo.playerId, cosInfo.bucket, cosInfo.region, cosInfo.exData);
        }
    }

    @MidInvokeEval(method = "PlayAudio", jstr = true, context = true)
    public void playAudio(Context context, String jstr) {
        // jstr is passed straight through as the audio argument; the Context is unused.
        MidRecordAudio.getInstance().playAudio(jstr);
    }

    @MidInvokeEval(method = "StopPlayAudio", jstr = true, context = true)
    public void stopPlayAudio(Context context, String jstr) {
        // Both arguments are unused; the singleton stops whatever is playing.
        MidRecordAudio.getInstance().stopPlayAudio();
    }

    @MidInvokeEval(method = "OpenCommunityApp", jstr = true)
    public void openCommunityApp(String jstr) {
        // Sends the same AGENT_OPEN_FORUM message as OpenForum, with the raw string.
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_OPEN_FORUM, jstr);
    }

    @MidInvokeEval(method = "BuglyPostErr", jstr = true)
    public void buglyPostErr(String errMsg) {
        // The message is wrapped in a new Exception so Bugly records it as a caught exception with
        // this text; its stack trace is this bridge method.
        Exception exception = new Exception(errMsg);
        CrashReport.postCatchedException(exception);
    }

    @MidInvokeEval(method = "BuglySetUserId", jstr = true)
    public void BuglySetUserId(String userId) {
        // Later Bugly reports are tagged with this user id.
        CrashReport.setUserId(userId);
    }

    @MidInvokeEval(method = "ShowProtocol", context = true)
    public void showProtocol(Context context) {
        // The Context is unused; only the message code matters.
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_SHOW_PROTOCOL, "");
    }

    @MidInvokeEval(method = "ChangeLanguage", jstr = true)
    public void changeLanguage(String jstr) {
        // The language string goes to the agent unchanged.
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_CHANGE_LANGUAGE, jstr);
    }

    @MidInvokeEval(method = "ShowServiceAgreement", context = true)
    public void showPrivacyPolicy(Context context) {
        // Despite the Java method name, this sends the service agreement message that the
        // ShowServiceAgreement annotation names.
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_SHOW_SERVICE_AGREEMENT, "");
    }

    @MidInvokeEval(method = "OpenWiki")
    public void openWiki() {
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_OPEN_WIKI, "");
    }

    @MidInvokeEval(method = "OpenDownload", context = true)
    public void openDownload(Context context) {
        // Both download switches delegate to the MidLebianApi singleton with the caller's Context.
        MidLebianApi.getInstance().openDownload(context);
    }

    @MidInvokeEval(method = "CloseDownload", context = true)
    public void closeDownload(Context context) {
        MidLebianApi.getInstance().closeDownload(context);
    }

    @MidInvokeEval(method = "DownloadApkAndInstall", jstr = true, context = true)
    public void downloadApkAndInstall(Context context, String jstr) {
        // The APK is saved under the fixed name fzxj.apk. Only a true result is logged; a false
        // result is silent and nothing is reported back to Unity.
        if (downloadUtils.downloadAPK(jstr, "fzxj.apk")) {
            dump("apk 'DownloadManager' in progress");
        }
    }

    @MidInvokeEval(method = "sea_game_server_started", jstr = true)
    public void sea_game_server_started(String jstr) {
        // Every tracking handler from here to qc_premium_monthlycard forwards its own annotation
        // name and the raw payload to eventNew.
        eventNew("sea_game_server_started", jstr);
    }

    @MidInvokeEval(method = "sea_game_server_success", jstr = true)
    public void sea_game_server_success(String jstr) {
        eventNew("sea_game_server_success", jstr);
    }

    @MidInvokeEval(method = "sea_start_game", jstr = true)
    public void sea_start_game(String jstr) {
        eventNew("sea_start_game", jstr);
    }

    @MidInvokeEval(method = "sea_scgg_show", jstr = true)
    public void sea_scgg_show(String jstr) {
        eventNew("sea_scgg_show", jstr);
    }

    @MidInvokeEval(method = "sea_scgg_closed", jstr = true)
    public void sea_scgg_closed(String jstr) {
        eventNew("sea_scgg_closed", jstr);
    }

    @MidInvokeEval(method = "sea_gg_show", jstr = true)
    public void sea_gg_show(String jstr) {
        eventNew("sea_gg_show", jstr);
    }

    @MidInvokeEval(method = "sea_gg_closed", jstr = true)
    public void sea_gg_closed(String jstr) {
        eventNew("sea_gg_closed", jstr);
    }

    @MidInvokeEval(method = "sea_autopacth_started", jstr = true)
    public void sea_autopacth_started(String jstr) {
        eventNew("sea_autopacth_started", jstr);
    }

    @MidInvokeEval(method = "sea_autopacth_finished", jstr = true)
    public void sea_autopacth_finished(String jstr) {
        eventNew("sea_autopacth_finished", jstr);
    }

    @MidInvokeEval(method = "sea_config_started", jstr = true)
    public void sea_config_started(String jstr) {
        eventNew("sea_config_started", jstr);
    }

    @MidInvokeEval(method = "sea_config_finished", jstr = true)
    public void sea_config_finished(String jstr) {
        eventNew("sea_config_finished", jstr);
    }

    @MidInvokeEval(method = "sea_config_download", jstr = true)
    public void sea_config_download(String jstr) {
        eventNew("sea_config_download", jstr);
    }

    @MidInvokeEval(method = "sea_server_list", jstr = true)
    public void sea_server_list(String jstr) {
        eventNew("sea_server_list", jstr);
    }

    @MidInvokeEval(method = "sea_game_server_failed", jstr = true)
    public void sea_game_server_failed(String jstr) {
        eventNew("sea_game_server_failed", jstr);
    }

    @MidInvokeEval(method = "sea_version_started", jstr = true)
    public void sea_version_started(String jstr) {
        eventNew("sea_version_started", jstr);
    }

    @MidInvokeEval(method = "sea_version_25", jstr = true)
    public void sea_version_25(String jstr) {
        eventNew("sea_version_25", jstr);
    }

    @MidInvokeEval(method = "sea_version_50", jstr = true)
    public void sea_version_50(String jstr) {
        eventNew("sea_version_50", jstr);
    }

    @MidInvokeEval(method = "sea_version_75", jstr = true)
    public void sea_version_75(String jstr) {
        eventNew("sea_version_75", jstr);
    }

    @MidInvokeEval(method = "sea_version_finished", jstr = true)
    public void sea_version_finished(String jstr) {
        eventNew("sea_version_finished", jstr);
    }

    @MidInvokeEval(method = "sea_googleCDN_started", jstr = true)
    public void sea_googleCDN_started(String jstr) {
        eventNew("sea_googleCDN_started", jstr);
    }

    @MidInvokeEval(method = "sea_googleCDN_25", jstr = true)
    public void sea_googleCDN_25(String jstr) {
        eventNew("sea_googleCDN_25", jstr);
    }

    @MidInvokeEval(method = "sea_googleCDN_75", jstr = true)
    public void sea_googleCDN_75(String jstr) {
        eventNew("sea_googleCDN_75", jstr);
    }

    @MidInvokeEval(method = "sea_googleCDN_50", jstr = true)
    public void sea_googleCDN_50(String jstr) {
        eventNew("sea_googleCDN_50", jstr);
    }

    @MidInvokeEval(method = "sea_googleCDN_finished", jstr = true)
    public void sea_googleCDN_finished(String jstr) {
        eventNew("sea_googleCDN_finished", jstr);
    }

    @MidInvokeEval(method = "sea_googleCDN_failed", jstr = true)
    public void sea_googleCDN_failed(String jstr) {
        eventNew("sea_googleCDN_failed", jstr);
    }

    @MidInvokeEval(method = "qc_02_CG_start", jstr = true)
    public void qc_02_CG_start(String jstr) {
        eventNew("qc_02_CG_start", jstr);
    }

    @MidInvokeEval(method = "qc_03_CG_end", jstr = true)
    public void qc_03_CG_end(String jstr) {
        eventNew("qc_03_CG_end", jstr);
    }

    @MidInvokeEval(method = "qc_04_login_btn", jstr = true)
    public void qc_04_login_btn(String jstr) {
        eventNew("qc_04_login_btn", jstr);
    }

    @MidInvokeEval(method = "qc_05_show_honestly", jstr = true)
    public void qc_05_show_honestly(String jstr) {
        eventNew("qc_05_show_honestly", jstr);
    }

    @MidInvokeEval(method = "qc_06_close_honestly", jstr = true)
    public void qc_06_close_honestly(String jstr) {
        eventNew("qc_06_close_honestly", jstr);
    }

    @MidInvokeEval(method = "qc_07_show_announce", jstr = true)
    public void qc_07_show_announce(String jstr) {
        eventNew("qc_07_show_announce", jstr);
    }

    @MidInvokeEval(method = "qc_08_close_announce", jstr = true)
    public void qc_08_close_announce(String jstr) {
        eventNew("qc_08_close_announce", jstr);
    }

    @MidInvokeEval(method = "qc_09_join_server", jstr = true)
    public void qc_09_join_server(String jstr) {
        eventNew("qc_09_join_server", jstr);
    }

    @MidInvokeEval(method = "qc_10_click_start_btn", jstr = true)
    public void qc_10_click_start_btn(String jstr) {
        eventNew("qc_10_click_start_btn", jstr);
    }

    @MidInvokeEval(method = "qc_11_click_cdn_btn", jstr = true)
    public void qc_11_click_cdn_btn(String jstr) {
        eventNew("qc_11_click_cdn_btn", jstr);
    }

    @MidInvokeEval(method = "qc_12_cdn_start", jstr = true)
    public void qc_12_cdn_start(String jstr) {
        eventNew("qc_12_cdn_start", jstr);
    }

    @MidInvokeEval(method = "qc_13_cdn_25", jstr = true)
    public void qc_13_cdn_25(String jstr) {
        eventNew("qc_13_cdn_25", jstr);
    }

    @MidInvokeEval(method = "qc_14_cdn_50", jstr = true)
    public void qc_14_cdn_50(String jstr) {
        eventNew("qc_14_cdn_50", jstr);
    }

    @MidInvokeEval(method = "qc_15_cdn_75", jstr = true)
    public void qc_15_cdn_75(String jstr) {
        eventNew("qc_15_cdn_75", jstr);
    }

    @MidInvokeEval(method = "qc_16_cdn_end", jstr = true)
    public void qc_16_cdn_end(String jstr) {
        eventNew("qc_16_cdn_end", jstr);
    }

    @MidInvokeEval(method = "qc_17_start_game", jstr = true)
    public void qc_17_start_game(String jstr) {
        eventNew("qc_17_start_game", jstr);
    }

    @MidInvokeEval(method = "qc_18_choice_sq1", jstr = true)
    public void qc_18_choice_sq1(String jstr) {
        eventNew("qc_18_choice_sq1", jstr);
    }

    @MidInvokeEval(method = "qc_19_choice_sq2", jstr = true)
    public void qc_19_choice_sq2(String jstr) {
        eventNew("qc_19_choice_sq2", jstr);
    }

    @MidInvokeEval(method = "qc_20_story_start", jstr = true)
    public void qc_20_story_start(String jstr) {
        eventNew("qc_20_story_start", jstr);
    }

    @MidInvokeEval(method = "qc_21_story_skip", jstr = true)
    public void qc_21_story_skip(String jstr) {
        eventNew("qc_21_story_skip", jstr);
    }

    @MidInvokeEval(method = "qc_22_chapter_open", jstr = true)
    public void qc_22_chapter_open(String jstr) {
        eventNew("qc_22_chapter_open", jstr);
    }

    @MidInvokeEval(method = "qc_23_level_1", jstr = true)
    public void qc_23_level_1(String jstr) {
        eventNew("qc_23_level_1", jstr);
    }

    @MidInvokeEval(method = "qc_24_level_2", jstr = true)
    public void qc_24_level_2(String jstr) {
        eventNew("qc_24_level_2", jstr);
    }

    @MidInvokeEval(method = "qc_25_level_3", jstr = true)
    public void qc_25_level_3(String jstr) {
        eventNew("qc_25_level_3", jstr);
    }

    @MidInvokeEval(method = "qc_26_level_4", jstr = true)
    public void qc_26_level_4(String jstr) {
        eventNew("qc_26_level_4", jstr);
    }

    @MidInvokeEval(method = "qc_27_level_5", jstr = true)
    public void qc_27_level_5(String jstr) {
        eventNew("qc_27_level_5", jstr);
    }

    @MidInvokeEval(method = "qc_28_level_6", jstr = true)
    public void qc_28_level_6(String jstr) {
        eventNew("qc_28_level_6", jstr);
    }

    @MidInvokeEval(method = "qc_29_level_7", jstr = true)
    public void qc_29_level_7(String jstr) {
        eventNew("qc_29_level_7", jstr);
    }

    @MidInvokeEval(method = "qc_30_level_8", jstr = true)
    public void qc_30_level_8(String jstr) {
        eventNew("qc_30_level_8", jstr);
    }

    @MidInvokeEval(method = "qc_31_level_9", jstr = true)
    public void qc_31_level_9(String jstr) {
        eventNew("qc_31_level_9", jstr);
    }

    @MidInvokeEval(method = "qc_32_level_10", jstr = true)
    public void qc_32_level_10(String jstr) {
        eventNew("qc_32_level_10", jstr);
    }

    @MidInvokeEval(method = "qc_33_level_11", jstr = true)
    public void qc_33_level_11(String jstr) {
        eventNew("qc_33_level_11", jstr);
    }

    @MidInvokeEval(method = "qc_34_level_12", jstr = true)
    public void qc_34_level_12(String jstr) {
        eventNew("qc_34_level_12", jstr);
    }

    @MidInvokeEval(method = "qc_35_level_13", jstr = true)
    public void qc_35_level_13(String jstr) {
        eventNew("qc_35_level_13", jstr);
    }

    @MidInvokeEval(method = "qc_36_level_14", jstr = true)
    public void qc_36_level_14(String jstr) {
        eventNew("qc_36_level_14", jstr);
    }

    @MidInvokeEval(method = "qc_37_level_15", jstr = true)
    public void qc_37_level_15(String jstr) {
        eventNew("qc_37_level_15", jstr);
    }

    @MidInvokeEval(method = "qc_38_level_16", jstr = true)
    public void qc_38_level_16(String jstr) {
        eventNew("qc_38_level_16", jstr);
    }

    @MidInvokeEval(method = "qc_39_level_17", jstr = true)
    public void qc_39_level_17(String jstr) {
        eventNew("qc_39_level_17", jstr);
    }

    @MidInvokeEval(method = "qc_40_level_18", jstr = true)
    public void qc_40_level_18(String jstr) {
        eventNew("qc_40_level_18", jstr);
    }

    @MidInvokeEval(method = "qc_41_level_19", jstr = true)
    public void qc_41_level_19(String jstr) {
        eventNew("qc_41_level_19", jstr);
    }

    @MidInvokeEval(method = "qc_42_level_20", jstr = true)
    public void qc_42_level_20(String jstr) {
        eventNew("qc_42_level_20", jstr);
    }

    @MidInvokeEval(method = "qc_43_level_21", jstr = true)
    public void qc_43_level_21(String jstr) {
        eventNew("qc_43_level_21", jstr);
    }

    @MidInvokeEval(method = "qc_44_level_22", jstr = true)
    public void qc_44_level_22(String jstr) {
        eventNew("qc_44_level_22", jstr);
    }

    @MidInvokeEval(method = "qc_45_complete_teambattle", jstr = true)
    public void qc_45_complete_teambattle(String jstr) {
        eventNew("qc_45_complete_teambattle", jstr);
    }

    @MidInvokeEval(method = "qc_recruit_1th", jstr = true)
    public void qc_recruit_1th(String jstr) {
        eventNew("qc_recruit_1th", jstr);
    }

    @MidInvokeEval(method = "qc_tower_1th", jstr = true)
    public void qc_tower_1th(String jstr) {
        eventNew("qc_tower_1th", jstr);
    }

    @MidInvokeEval(method = "qc_first_recharge", jstr = true)
    public void qc_first_recharge(String jstr) {
        eventNew("qc_first_recharge", jstr);
    }

    @MidInvokeEval(method = "qc_second_recharge", jstr = true)
    public void qc_second_recharge(String jstr) {
        eventNew("qc_second_recharge", jstr);
    }

    @MidInvokeEval(method = "qc_paytime2_day1", jstr = true)
    public void qc_paytime2_day1(String jstr) {
        eventNew("qc_paytime2_day1", jstr);
    }

    @MidInvokeEval(method = "qc_paytime3_day1", jstr = true)
    public void qc_paytime3_day1(String jstr) {
        eventNew("qc_paytime3_day1", jstr);
    }

    @MidInvokeEval(method = "qc_login_1", jstr = true)
    public void qc_login_1(String jstr) {
        eventNew("qc_login_1", jstr);
    }

    @MidInvokeEval(method = "qc_login_3", jstr = true)
    public void qc_login_3(String jstr) {
        eventNew("qc_login_3", jstr);
    }

    @MidInvokeEval(method = "qc_login_7", jstr = true)
    public void qc_login_7(String jstr) {
        eventNew("qc_login_7", jstr);
    }

    @MidInvokeEval(method = "qc_reward_firstpay_1", jstr = true)
    public void qc_reward_firstpay_1(String jstr) {
        eventNew("qc_reward_firstpay_1", jstr);
    }

    @MidInvokeEval(method = "qc_reward_firstpay_2", jstr = true)
    public void qc_reward_firstpay_2(String jstr) {
        eventNew("qc_reward_firstpay_2", jstr);
    }

    @MidInvokeEval(method = "qc_reward_firstpay_3", jstr = true)
    public void qc_reward_firstpay_3(String jstr) {
        eventNew("qc_reward_firstpay_3", jstr);
    }

    @MidInvokeEval(method = "qc_basic_monthlycard", jstr = true)
    public void qc_basic_monthlycard(String jstr) {
        eventNew("qc_basic_monthlycard", jstr);
    }

    @MidInvokeEval(method = "qc_premium_monthlycard", jstr = true)
    public void qc_premium_monthlycard(String jstr) {
        eventNew("qc_premium_monthlycard", jstr);
    }

    /**
     * Wraps a tracking event as a JSON object with two keys, method and data, and posts it as a
     * string under AGENT_EVENT_NEW. For example, "qc_13_cdn_25" with payload {"a":1} becomes
     * {"method":"qc_13_cdn_25","data":"{\"a\":1}"}: data holds the payload as an escaped string,
     * not as a nested object.
     */
    private void eventNew(String method, String jstr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            // With org.json, putting a null value removes the key, so a null jstr yields an object
            // with only method.
            jsonObject.put("data", jstr);
            QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_EVENT_NEW, jsonObject.toString());
        } catch (Exception e) {
            // A JSONException from put is only printed, and then no message is sent for that
            // event.
            e.printStackTrace();
        }
    }

    @MidInvokeEval(method = "UploadImage2Cos", jstr = true)
    public void uploadImage2Cos(String jstr) {
        // Every COS handler parses the same MidCosInfo shape; each one reads only the fields its
        // storage call needs.
        MidCosInfo cosInfo = new Gson().fromJson(jstr, MidCosInfo.class);
        MidCloudObjectStorage.getInstances().uploadImage2Cos(cosInfo.playerId, cosInfo.bucket, cosInfo.region, cosInfo.imagePath, cosInfo.exData);
    }

    @MidInvokeEval(method = "SelectImage2Cos", jstr = true)
    public void selectImage2Cos(String jstr) {
        MidCosInfo cosInfo = new Gson().fromJson(jstr, MidCosInfo.class);
        MidCloudObjectStorage.getInstances().selectImage2Cos(cosInfo.playerId, cosInfo.bucket, cosInfo.region, cosInfo.exData);
    }

    @MidInvokeEval(method = "TakePicture2Cos", jstr = true)
    public void takePicture2Cos(String jstr) {
        MidCosInfo cosInfo = new Gson().fromJson(jstr, MidCosInfo.class);
        MidCloudObjectStorage.getInstances().takePicture2Cos(cosInfo.playerId, cosInfo.bucket, cosInfo.region, cosInfo.exData);
    }

    @MidInvokeEval(method = "DownloadImageByCos", jstr = true)
    public void downloadImageByCos(String jstr) {
        MidCosInfo cosInfo = new Gson().fromJson(jstr, MidCosInfo.class);
        // The path list is turned into a String array here, while DeleteImageByCos passes its list
        // as it is.
        MidCloudObjectStorage.getInstances().downloadImageByCos(cosInfo.cosPaths.toArray(new String[]{}), cosInfo.bucket, cosInfo.region, cosInfo.saveDirPath, cosInfo.exData);
    }

    @MidInvokeEval(method = "DeleteImageByCos", jstr = true)
    public void deleteImageByCos(String jstr) {
        MidCosInfo cosInfo = new Gson().fromJson(jstr, MidCosInfo.class);
        MidCloudObjectStorage.getInstances().deleteImageByCos(cosInfo.cosPaths, cosInfo.bucket, cosInfo.region, cosInfo.exData);
    }

    @MidInvokeEval(method = "Upload2CosPath", jstr = true)
    public void upload2CosPath(String jstr) {
        MidCosInfo cosInfo = new Gson().fromJson(jstr, MidCosInfo.class);
        // Uploads several local files into one COS directory path given by cosDirPath.
        MidCloudObjectStorage.getInstances().upload2CosPath(cosInfo.filePaths, cosInfo.bucket, cosInfo.region, cosInfo.cosDirPath, cosInfo.exData);
    }

    /*-----------------------------------------------------------------------
    ---------------------------- @MidInvokeEval(eval = true)  ---------------------------
    -----------------------------------------------------------------------*/

    @MidInvokeEval(method = "Battery", eval = true)
    public String batteryEval() {
        // Float.toString gives the battery value in decimal form, for example "0.85" or "85.0",
        // whichever the agent returns.
        return Float.toString(QiQuGameAgent.getBatteryLevel());
    }

    @MidInvokeEval(method = "Network", eval = true, context = true)
    public String networkEval(Context context) {
        // Returns the network type string the agent computes, the same value the void Network
        // handler sends to Unity.
        return QiQuGameAgent.getNetworkType(context);
    }

    @MidInvokeEval(method = "IsShowZsyServicerRedDot", eval = true)
    public String isShowZsyServicerRedDot() {
        // The boolean answers of these helpers become "true" or "false" through String.valueOf.
        return String.valueOf(MidEvalHelper.getInstance().isShowServiceRedDot());
    }

    @MidInvokeEval(method = "IsShowZsyPrivacySetting", eval = true)
    public String isShowZsyPrivacySetting() {
        return String.valueOf(MidEvalHelper.getInstance().isShowPrivacySetting());
    }

    @MidInvokeEval(method = "HasForum", eval = true)
    public String hasForum() {
        return String.valueOf(QiQuSdkManager.getInstance().hasForum());
    }

    @MidInvokeEval(method = "HasProtocol", eval = true)
    public String hasProtocol() {
        // The platform id must match one of these tags exactly, including case. For example, "zsy"
        // gives "1" and "ZSY" or "QC" gives "0".
        List<String> hasProtocolTag = Arrays.asList("qc-bilibili", "zsy", "QCDY", "QC79");
        return hasProtocolTag.contains(MidSdk.Game.getPlatformId()) ? "1" : "0";
    }

    @MidInvokeEval(method = "HasServiceAgreement", eval = true)
    public String hasServiceAgreement() {
        List<String> hasServiceAgreementTag = Arrays.asList("qc-bilibili", "QCDY");
        // Only two of the protocol tags are listed here, so "zsy" has a protocol but gets "0"
        // here.
        return hasServiceAgreementTag.contains(MidSdk.Game.getPlatformId()) ? "1" : "0";
    }

    @MidInvokeEval(method = "HasWiki", eval = true)
    public String hasWiki() {
        List<String> hasWikiTag = Arrays.asList("QC79", "QC");
        // "QC" and "QC79" are separate exact matches; a prefix such as "QCDY" gives "0".
        return hasWikiTag.contains(MidSdk.Game.getPlatformId()) ? "1" : "0";
    }

    @MidInvokeEval(method = "IsSmallPkg", eval = true, context = true)
    public String isSmallPkg(Context context) {
        // MidLebianApi already returns a String, which is passed through unchanged.
        return MidLebianApi.getInstance().isSmallPkg(context);
    }

    @MidInvokeEval(method = "GetDownloadStatus", eval = true)
    public String getDownloadStatus() {
        // The status number is returned as text, for example 2 becomes "2".
        return String.valueOf(MidLebianApi.getInstance().getDownloadStatus());
    }

    @MidInvokeEval(method = "SaveImage2Gallery", eval = true, context = true, jstr = true)
    public String saveImage2Gallery(Context context, String imagePathAndName) {
        try {
            //读文件获得字节数组
            File file = new File(imagePathAndName);
            // Any IOException, including FileNotFoundException for a missing path, falls to the
            // catch below and gives "false".
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            // 字节数组输出流，初始缓冲区 1024
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            // Reads in 2048-byte chunks. A 5000-byte file takes three reads, of 2048, 2048 and 904
            // bytes, before read returns -1.
            byte[] buffer = new byte[1024 * 2];
            int length;
            // write2Stream
            while ((length = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            // Closed only on the normal path, after the whole file has been copied into memory.
            bis.close();
            byte[] bytes = bos.toByteArray();
            // Only the file name, not its folder, is reused as the gallery file name.
            return saveImage2Gallery(context, bytes, file.getName()) ? "true" : "false";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "false";
    }

    @MidInvokeEval(method = "UpdateProfilePhoto", context = true, jstr = true)
    public void updateProfilePhoto(Context context, String jstr) {
        // The JSON maps onto MidProfilePhotoParams, and the Context must be an Activity for the
        // cast.
        MidProfilePhotoParams params = new Gson().fromJson(jstr, MidProfilePhotoParams.class);
        MidProfilePhoto.getInstance().update((Activity) context, params, new IMidUploadCosListener() {
            @Override
            public void onUpload(boolean success, Map<String, String> result, String exData, boolean isSelect) {
                // If the result map is empty, key and value stay empty strings and Unity still
                // gets a reply.
                String key = "";
                String value = "";
                Set<Map.Entry<String, String>> entries = result.entrySet();
                Iterator<Map.Entry<String, String>> rest = entries.iterator();
                // Only the first entry that the iterator yields is sent to Unity; any further
                // entries are dropped.
                if (rest.hasNext()) {
                    Map.Entry<String, String> next = rest.next();
                    key = next.getKey();
                    value = next.getValue();
                }
                // The status is "0" on success and "1" on failure, followed by the key, value and
                // extra data.
                QiQuGameAgent.sendToUnity(new QiQuMsg().onUpdateProfilePhoto(success ? "0" : "1", key, value, exData));
            }
        });
    }

    @MidInvokeEval(method = "GetNotchSize", eval = true, context = true)
    public String getNotchSize(Context context) {
        // The Context must be an Activity; the size from MidNotchScreenUtil is returned as text.
        return String.valueOf(MidNotchScreenUtil.getNotchSize((Activity) context));
    }

    @MidInvokeEval(method = "GetDefaultLocale", eval = true)
    public String getDefaultLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        // Takes the first locale in the system's list, which is read from system resources, not
        // from the app's own locale.
        Locale locale = ConfigurationCompat.getLocales(configuration).get(0);
        // Joins language and country with a hyphen, for example "zh" and "CN" give "zh-CN". A
        // locale with no country gives a trailing hyphen, such as "en-".
        String language = locale.getLanguage() + '-' + locale.getCountry();
        dump(language);
        return language;
    }

    /*********************  保存图片到相册  start  **********************/
    /**
     * bitmap 保存到 DCIM 相册目录
     */
    private static boolean saveImage2Gallery(Context context, byte[] data, String fileName) {
        // Decodes the raw file bytes into a Bitmap so it can be written again as JPEG, whatever
        // format the source file had.
        Bitmap myBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        // 首先保存图片
        String storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        File appDir = new File(storePath);
        // Creates only the last missing folder and ignores whether creation worked; DCIM normally
        // already exists.
        if (!appDir.exists())
            appDir.mkdir();
        File file = new File(appDir, fileName);
        // The result stays true unless compress fails or an IOException is caught below.
        boolean isSuccess = true;

        // The authority is the package name plus ".goad.fileprovider" and must match a declared
        // FileProvider whose paths include the DCIM folder. Otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri localUri = FileProvider.getUriForFile(context, context.getPackageName() + ".goad.fileprovider", file);

        try {
            /**通过 FileProvider 的 Uri 以 JPEG 写入图片 */
            OutputStream outputStream = context.getContentResolver().openOutputStream(localUri);
            // Writes as JPEG at quality 80, and compress returns false when it cannot write. A
            // same-named file in DCIM is replaced, but the name keeps its original extension.
            isSuccess = myBmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
            /**把文件插入到系统图库 */
            try {
                // MediaStore adds its own copy of the image to the gallery with this title and
                // description. A FileNotFoundException here is only printed and does not change
                // the result.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, "save to gallery: " + fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            /**保存图片后发送广播通知更新数据库 */
            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the written file so it shows up in the gallery.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            // Any write or close failure makes the method return false, even after a successful
            // compress.
            isSuccess = false;
            e.printStackTrace();
        }
        // The boolean reports the JPEG write, and the eval wrapper turns it into "true" or
        // "false".
        return isSuccess;
    }

    /*********************  保存图片到相册  end  **********************/
    private static void dump(String msg) {
        // Every message is logged at debug level under the same tag.
        Log.d(MidUnityJavaBridge.QIQU_INVOKE_TAG, msg);
    }

    @MidInvokeEval(method = "HasAd", eval = true)
    public String hasAd() {
        // These fixed answers use "1" while the account center and servicer checks below use
        // "true", so callers must compare against the right form.
        return "1";
    }

    @MidInvokeEval(method = "HasDownloadApk", eval = true)
    public String hasDownloadApk() {
        return "1";
    }

    @MidInvokeEval(method = "HasGoogleTranslate", eval = true)
    public String hasGoogleTranslate() {
        return "1";
    }

    @MidInvokeEval(method = "IsNewNotchSize", eval = true, context = true)
    public String isNewNotchSize(Context context) {
        // The Context is unused and the answer is always "1".
        return "1";
    }

    @MidInvokeEval(method = "IsShowQcAccountCenter", eval = true)
    public String isShowQcAccountCenter() {
        // These three checks always answer "true" and read no platform or SDK state.
        return "true";
    }

    @MidInvokeEval(method = "IsShowZsyAccountCenter", eval = true)
    public String isShowZsyAccountCenter() {
        return "true";
    }

    @MidInvokeEval(method = "IsShowZsyServicer", eval = true)
    public String isShowZsyServicer() {
        return "true";
    }
}
