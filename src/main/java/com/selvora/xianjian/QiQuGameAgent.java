/*
 * Bridges a Unity game to Android services and to the SDK managers: requests arrive as integer
 * codes with an optional payload, are wrapped in Message objects bound to AgentHandler on the main
 * looper, and handleMessage routes each code to QiQuSdkManager or MidEvalHelper. Results and SDK
 * callbacks return to Unity as strings built by QiQuMsg and passed through sendToUnity to one
 * fixed game object and method. A single lazily created instance holds the activity given to
 * onCreate, the cached manifest meta-data and the web view built on request. It also reports
 * device facts: network type, battery level from a static receiver, and memory figures read from
 * /proc/meminfo or ActivityManager.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.google.gson.Gson;
import com.tellelix.MidSdk;
import com.tellelix.cos.MidCloudObjectStorage;
import com.tellelix.cos.listener.IMidCosListener;
import com.tellelix.cos.listener.IMidUploadCosListener;
import com.selvora.xianjian.entity.QiQuEvent;
import com.selvora.xianjian.entity.QiQuRecharge;
import com.selvora.xianjian.entity.QiQuShareForum;
import com.selvora.xianjian.entity.QiQuTranslate;
import com.selvora.xianjian.entity.QiQuWebViewInfo;
import com.selvora.xianjian.entity.QiQuZsyServicer;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from getInstance, because the constructor is private, so every static entry
 * point shares one handler, one meta-data cache and one web view.
 */
class QiQuGameAgent {

    private static final String QIQU_AGENT_TAG     = "MS.qiqu.game.agent";
    /**
     * Message codes used as handleMessage case labels, so they must stay distinct. The chain from
     * AGENT_LOGIN gives 1 through 9. AGENT_SHARE_WX_TIMELINE restarts it at 16, so AGENT_SHARE_WB
     * is 17 and AGENT_FORUM_MSG_COUNT is 21. Codes with no case, such as AGENT_SHOW_STATUS_INFO,
     * reach the default branch and are only logged.
     */
    static final int            AGENT_LOGIN        = 1;
    static final int            AGENT_LOGOUT       = AGENT_LOGIN + 1;
    static final int            AGENT_RECHARGE     = AGENT_LOGOUT + 1;
    static final int            AGENT_EVENT        = AGENT_RECHARGE + 1;
    static final int            AGENT_CREATE_WEBVIEW = AGENT_EVENT +1 ;
    static final int            AGENT_SHOW_STATUS_INFO = AGENT_CREATE_WEBVIEW+1;
    static final int            AGENT_SHARE_DY  =   AGENT_SHOW_STATUS_INFO + 1;
    static final int            AGENT_SHARE_QQ  =   AGENT_SHARE_DY   + 1;
    static final int            AGENT_SHARE_WX   =  AGENT_SHARE_QQ +   1;
    static final int            AGENT_SHARE_WX_TIMELINE = 16;
    static final int            AGENT_SHARE_WB   =  AGENT_SHARE_WX_TIMELINE +1;
    static final int            AGENT_SHOW_ZSY_SERVICER = AGENT_SHARE_WB  + 1;
    static final int            AGENT_OPEN_FORUM   = AGENT_SHOW_ZSY_SERVICER +1;
    static final int            AGENT_SHARE_TO_FORUM = AGENT_OPEN_FORUM  +1;
    static final int            AGENT_FORUM_MSG_COUNT  =AGENT_SHARE_TO_FORUM +1;
    static final int            AGENT_SHOW_ZSY_ACCOUNT_CENTER = 22;
    static final int            AGENT_SHOW_ZSY_PRIVACY_SETTING = 23;
    static final int            AGENT_SHOW_QC_ACCOUNT_CENTER = 24;
    static final int            AGENT_SHOW_QC_SERVICER = 25;
    static final int            AGENT_SHOW_QC_BILI_CHILD_PRIVACY_POLICY = 36;
    static final int            AGENT_OPEN_WIKI    = 37;
    static final int            AGENT_EVENT_NEW        = 38;

    static final int            AGENT_OPEN_REVIEW  = 39;
    static final int            AGENT_OPEN_USER_INFO = 40;
    static final int            AGENT_OPEN_CS    = 41;
    static final int            AGENT_OPEN_COMMUNITY_APP = 32;
    static final int            AGENT_SHARE        = 33;
    static final int            AGENT_SHOW_PROTOCOL  =34;
    static final int            AGENT_SHOW_SERVICE_AGREEMENT = 35;
    static final int            AGENT_QUERY_GOOD    = 48;
    static final int            AGENT_GOOGLE_TRANSLATE = 49;
    static final int            AGENT_CHANGE_LANGUAGE  = 50;

    /**
     * Values returned by getNetworkType; Unity sees these exact strings.
     */
    public static final String NETWORK_TYPE_NONE = "NONE";
    /**
     * WiFi网络类型
     */
    public static final String NETWORK_TYPE_LAN = "WIFI";
    /**
     * 非WiFi网络类型，如2G/3G等网络
     */
    public static final String NETWORK_TYPE_WWAN = "MOBILE";

    /**
     * One receiver shared by every caller; its level stays 0 until registerBatteryLevelReceiver
     * runs.
     */
    private static final BatteryReceiver sBatteryReceiver = new BatteryReceiver();

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the latest battery intent at
     * once and the level is filled in without waiting for the next broadcast.
     */
    static void registerBatteryLevelReceiver(final Context context) {
        Intent batteryChanged = context.registerReceiver(sBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        sBatteryReceiver.setBatteryLevelByIntent(batteryChanged);
    }

    /**
     * Must follow a matching register; Android throws IllegalArgumentException when unregistering
     * a receiver that is not registered.
     */
    static void unregisterBatteryLevelReceiver(final Context context) {
        context.unregisterReceiver(sBatteryReceiver);
    }

    /**
     * A fraction from 0 to 1, not a percentage.
     */
    public static float getBatteryLevel() {
        return sBatteryReceiver.batteryLevel;
    }

    /**
     * Stores the activity that the memory getters later use, then wires the audio-upload,
     * object-storage and download-progress callbacks so each result is forwarded to Unity.
     */
    public void onCreate(final Activity activity){
        mActivity = activity;
//        录音上传回调，只取第一条结果
        MidRecordAudio.getInstance().setUploadCosListener(new IMidUploadCosListener() {
            @Override
            public void onUpload(boolean success, Map<String, String> result, String exData, boolean isSelect) {
                // If the result map is empty, both values stay empty strings; otherwise only the
                // first entry in iteration order is used.
                String from = "";
                String dest = "";
                for(Map.Entry<String,String> entry : result.entrySet()){
                    from = entry.getKey();
                    dest = entry.getValue();
                    break;
                }
                // Success is reported to Unity as "0" and failure as "1", the same convention the
                // storage callbacks below use.
                QiQuGameAgent.sendToUnity(new QiQuMsg().onRecordAudio(success ? "0" : "1","",from,dest,exData));
            }
        });
//        云对象存储回调
        MidCloudObjectStorage.getInstances().init(activity);
        // Upload, delete and download outcomes each go straight to Unity together with the
        // caller's exData so the game can match replies to its requests.
        MidCloudObjectStorage.getInstances().setCosListener(new IMidCosListener() {
            @Override
            public void onUpload(boolean success, Map<String, String> result, String exData, boolean isSelect) {
                QiQuGameAgent.sendToUnity(new QiQuMsg().onUpload2Cos(success ? "0" : "1",result,exData,isSelect));
            }

            @Override
            public void onDelete(boolean success, List<String> paths, String exData) {
                QiQuGameAgent.sendToUnity(new QiQuMsg().onDeleteByCos(success ? "0" : "1",paths,exData));
            }

            @Override
            public void onDownload(boolean success, List<String> fail, List<String> complete, String exData) {
                QiQuGameAgent.sendToUnity(new QiQuMsg().onDownloadByCos(success ? "0" : "1",fail,complete,exData));
            }
        });
//        乐变下载进度回调
        Log.d("MS.app","QiQuActivity MidLebianApi getDownloadProportion start");
        // Every progress value is forwarded to Unity. Analytics events fire only on the exact
        // values 1, 25, 50 and 75, so a jump from 24 to 30 sends no 25 event.
        MidLebianApi.getInstance().getDownloadProportion(activity, new MidLebianApi.IMidDownloadProportionCallback() {
            @Override
            public void onDownloadProportion(int proportion) {
                Log.d("MS.app","QiQuActivity MidLebianApi getDownloadProportion end result:"+proportion);
                sendToUnity(new QiQuMsg().lbDownloadProportion(proportion));
                if (proportion == 25) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("eventName", "sea_lebian_25");
                    map.put("context", activity);
                    MidSdk.eval("ms.event", map);
                }else if (proportion == 50) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("eventName", "sea_lebian_50");
                    map.put("context", activity);
                    MidSdk.eval("ms.event", map);
                } else if (proportion == 75) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("eventName", "sea_lebian_75");
                    map.put("context", activity);
                    MidSdk.eval("ms.event", map);
                }else if (proportion == 1) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("eventName", "sea_lebian_started");
                    map.put("context", activity);
                    MidSdk.eval("ms.event", map);
                }
            }
        });
    }

    /**
     * Returns NONE when there is no active network, when the type is neither mobile nor Wi-Fi (for
     * example ethernet), or when any lookup throws.
     */
    public static String getNetworkType(Context context) {
        String netType = NETWORK_TYPE_NONE;
        ConnectivityManager cm = null;
        NetworkInfo netInfo = null;

        try {
            cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo = cm.getActiveNetworkInfo();
            if(null == netInfo) {
                return netType;
            }
            int nType = netInfo.getType();
            switch(nType) {
                case ConnectivityManager.TYPE_MOBILE:
                    netType = NETWORK_TYPE_WWAN;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = NETWORK_TYPE_LAN;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return netType;
    }

    /**
     * Lazy creation without synchronization; the handler is created with the instance, bound to
     * the main looper.
     */
    static QiQuGameAgent getInstance() {
        if(null == agent) {
            agent = new QiQuGameAgent();
        }
        return agent;
    }

    /**
     * Missing "game.partner.id" or "game.version" meta-data defaults to "0". The context is cast
     * to Activity for the notch size, so any other Context type throws ClassCastException. The
     * partnerId variable is reused to hold the QiQuMsg init string that is returned.
     */
    String getInitSettingString(final Context context) {
        String partnerId = getMetaData(context, "game.partner.id");
        if(null == partnerId) {
            partnerId = "0";
        }
        String version = getMetaData(context, "game.version");
        if(null == version) {
            version = "0";
        }
        partnerId = new QiQuMsg().init(partnerId, version, getMemoryTotal(context), MidNotchScreenUtil.getNotchSize((Activity)context));
        return partnerId;
    }

    /**
     * getMemoryTotalEx gives kilobytes, so the value is multiplied by 1024 to bytes before
     * formatting. Only a "GB" suffix is stripped, so "14 GB" becomes "14", while an "MB" result
     * keeps its unit.
     */
    private String getMemoryTotal(final Context context) {
        return Formatter.formatFileSize(context, getMemoryTotalEx() * 1024).replace("GB","").trim();
    }

    /**
     * 获取系统总内存
     *
     * @return 系统总内存，单位KB
     */
    long getMemoryTotalEx() {
        // Only the first line is read, because the MemTotal entry comes first; any read or parse
        // failure leaves the result at 0.
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String line;
        long initial_memory = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(memInfoPath), 8);
            line = reader.readLine();// 读取meminfo第一行，系统总内存大小
            // The number is cut out between ':' and the 'k' of "kB", so "MemTotal:       14266284
            // kB" yields "14266284" after trimming.
            if (line != null) {
                // 开头格式【MemTotal:       14266284 kB】
                line = line.substring(line.indexOf(':') + 1, line.indexOf('k')).trim();

                try {
                    initial_memory = Long.parseLong(line);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (reader != null){
                    reader.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return initial_memory;
    }

    /**
     * Creation is queued to the main thread, so mWebView stays null until the handler runs and
     * webView calls made before then are ignored.
     */
    static void createWebView(final Context context) {
        sendMessage(AGENT_CREATE_WEBVIEW, context);
     }

    /**
     * info is either the literal "close" or JSON for QiQuWebViewInfo. With empty data the url is
     * loaded directly; otherwise loadData receives the url together with the data, MIME type and
     * encoding. The view rectangle is reapplied on every load.
     */
    void webView(String info) {
        if(null == mWebView) {
            return;
        }
        if("close".equals(info)) {
            mWebView.close();
            return;
        }
        Gson g = new Gson();
        QiQuWebViewInfo o = g.fromJson(info, QiQuWebViewInfo.class);
        mWebView.setJavascriptInterfaceScheme(o.JSInterfaceScheme);
        if(TextUtils.isEmpty(o.data)) {
            mWebView.loadUrl(o.url);
        } else {
            mWebView.loadData(o.url, o.data, o.mimeType, o.encoding);
        }
        mWebView.setWebViewRect(o.left, o.top, o.width, o.height);
    }

    /**
     * Same path as sendMessage, but with a null payload.
     */
    public static void sendEmptyMessage(int what) {
        QiQuGameAgent agent = QiQuGameAgent.getInstance();
        Message msg = agent.obtainMessage(what, null);
        agent.sendMessage(msg);
    }

    /**
     * Posts the code after the delay with no payload; without a handler nothing is sent.
     */
    private void sendEmptyMessageDelayed(int what, long delayMillis) {
        if (null != mHandler) {

            mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /**
     * Static entry point used by the game-facing code: the payload travels as msg.obj and
     * handleMessage checks its type.
     */
    static void sendMessage(int what, Object o) {
        QiQuGameAgent agent = QiQuGameAgent.getInstance();
        Message msg = agent.obtainMessage(what, o);
        agent.sendMessage(msg);
    }

    /**
     * Message.obtain reuses pooled messages and targets mHandler, so sendMessage below delivers to
     * AgentHandler.
     */
    private Message obtainMessage(int what, Object o) {
        return Message.obtain(mHandler, what, o);
    }

    /**
     * Queuing on the main-looper handler makes requests from any thread run on the main thread in
     * the order they were sent; the direct call is used only when no handler exists.
     */
    private void sendMessage(Message msg) {
        if (null == mHandler) {
            this.handleMessage(msg);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * A payload of the wrong type is logged and dropped for login-related, event and web-view
     * codes, and silently ignored for forum, share and translate codes. AGENT_OPEN_CS falls back
     * to an empty string and AGENT_SHOW_ZSY_SERVICER to null. Three account codes share
     * showAccountInfo. AGENT_OPEN_COMMUNITY_APP parses its string with Integer.parseInt, so
     * non-numeric text throws NumberFormatException, and AGENT_CHANGE_LANGUAGE casts without a
     * check.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case AGENT_LOGIN:
                QiQuSdkManager.getInstance().login();
                break;
            case AGENT_LOGOUT:
                QiQuSdkManager.getInstance().logout();
                break;
            case AGENT_RECHARGE:
                if(msg.obj instanceof QiQuRecharge) {
                    QiQuRecharge recharge = (QiQuRecharge) msg.obj;
                    QiQuSdkManager.getInstance().pay(recharge);
                } else {
                    dump("AgentHandler,handler obj is not of type QiQuRecharge");
                }
                break;
            case AGENT_EVENT: {
                if(msg.obj instanceof QiQuEvent) {
                    QiQuEvent event = (QiQuEvent) msg.obj;
                    QiQuSdkManager.getInstance().event(event);
                } else {
                    dump("AgentHandler,handler obj is not of type QiQuEvent");
                }
            }
                break;

            case AGENT_CREATE_WEBVIEW:
                if (msg.obj instanceof Context) {
                    mWebView = new QiQuWebView((Context)msg.obj);
                } else {
                    dump("AgentHandler,handler obj is not of type Context");
                }
                break;

            case AGENT_OPEN_FORUM:
                if (msg.obj instanceof String){
                    QiQuSdkManager.getInstance().openForum((String)msg.obj);
                }
                break;

            case AGENT_SHARE_TO_FORUM:
                if (msg.obj instanceof QiQuShareForum){
                    QiQuShareForum forumInfo = (QiQuShareForum)msg.obj;
                    QiQuSdkManager.getInstance().share2Forum(forumInfo.userId,forumInfo.imgPath);
                }
                break;

            case AGENT_FORUM_MSG_COUNT:
                if (msg.obj instanceof String){
                    QiQuSdkManager.getInstance().forumMsgCount((String)msg.obj);
                }
                break;

            case AGENT_OPEN_REVIEW:
                QiQuSdkManager.getInstance().review();
                break;

            case AGENT_OPEN_USER_INFO:
            case AGENT_SHOW_ZSY_ACCOUNT_CENTER:
            case AGENT_SHOW_QC_ACCOUNT_CENTER:
                QiQuSdkManager.getInstance().showAccountInfo();
                break;

            case AGENT_OPEN_CS:
                if (msg.obj instanceof String){
                    QiQuSdkManager.getInstance().showCS((String)msg.obj);
                }else {
                    QiQuSdkManager.getInstance().showCS("");
                }
                break;

            case AGENT_SHARE:
                if (msg.obj instanceof String){
                    QiQuSdkManager.getInstance().share((String)msg.obj);
                }
                break;
            case AGENT_SHOW_ZSY_PRIVACY_SETTING:
                MidEvalHelper.getInstance().showPrivacySetting();
                break;

            case AGENT_OPEN_COMMUNITY_APP:
                if (msg.obj instanceof String){
                    QiQuSdkManager.getInstance().openCommunityApp(Integer.parseInt((String)msg.obj));
                }
                break;

            case AGENT_SHOW_ZSY_SERVICER:
                if (null != msg.obj && msg.obj instanceof QiQuZsyServicer){
                    MidEvalHelper.getInstance().showServicer((QiQuZsyServicer)msg.obj);
                }else {
                    MidEvalHelper.getInstance().showServicer(null);
                }
                break;

            case AGENT_CHANGE_LANGUAGE:
                MidEvalHelper.getInstance().changeLanguage((String)msg.obj);
                break;

            case AGENT_SHOW_SERVICE_AGREEMENT:
                MidEvalHelper.getInstance().showServiceAgreement();
                break;

            case AGENT_SHOW_PROTOCOL:
                MidEvalHelper.getInstance().showProtocol();
                break;

            case AGENT_GOOGLE_TRANSLATE:
                if (msg.obj instanceof QiQuTranslate) {
                    MidEvalHelper.getInstance().googleTranslate((QiQuTranslate) msg.obj);
                }
                break;

            case AGENT_EVENT_NEW:
                if (msg.obj instanceof String) {
                    QiQuSdkManager.getInstance().event((String) msg.obj);
                }else {
                    dump("AgentHandler,handler obj is not of type String");
                }
                break;

            case AGENT_QUERY_GOOD:
                QiQuSdkManager.getInstance().queryGood();
                break;

            default:
                dump("AgentHandler,handler what Undefined："+msg.what);
                break;
        }
    }

    /**
     * All agent logging goes through one tag so it can be filtered in logcat.
     */
    private static void dump(String txt) {
        Log.d(QIQU_AGENT_TAG, txt);
    }

    /**
     * Meta-data is loaded once and cached. If loading fails, mMetaData stays null, so the load is
     * retried on the next call and this call returns null.
     */
    String getMetaData(Context context, String key) {
        if(null == mMetaData) {
            getMetaData(context);
        }
        return getMetaData(key);
    }

    /**
     * Returns null for an absent key or a null value; otherwise toString turns a numeric manifest
     * value such as 3 into "3".
     */
    private String getMetaData(String key) {
        if(null == mMetaData || !mMetaData.containsKey(key)) {
            return null;
        }
        Object o = mMetaData.get(key);
        if(null == o) {
            return null;
        }
        return o.toString();
    }

    /**
     * Reads the application's manifest meta-data Bundle; on NameNotFoundException the cache is
     * left unchanged.
     */
    private void getMetaData(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            mMetaData = applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every reply goes to the same Unity object and method, so the game distinguishes replies by
     * the content of jstr.
     */
    static void sendToUnity(final String jstr) {
        dump("sendToUnity: jstr->" + jstr);
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_GAME_OBJECT_METHOD, jstr);
    }

    private static QiQuGameAgent agent;
    public boolean isAlreadyLogin = false;
    protected int minLv = 0;

    /**
     * These must match a GameObject name and a method in the Unity scene, or UnitySendMessage has
     * no receiver.
     */
    private static final String UNITY_GAME_OBJECT = "PT_PlatformManager";
    private static final String UNITY_GAME_OBJECT_METHOD = "InvokeCallback";

    private Bundle mMetaData;
    private Activity mActivity;
    private QiQuWebView mWebView;
    protected boolean isInit = false;
    private int mMemUsedMax = 0;
    int fps = 0;

    private QiQuGameAgent() {}

    /**
     * Bound to the main looper at construction, so handleMessage always runs on the UI thread.
     */
    private final AgentHandler mHandler = new AgentHandler(this, Looper.getMainLooper());

    /**
     * A static nested class holding an explicit agent reference, delegating each message back to
     * the agent's handleMessage.
     */
    private static class AgentHandler extends Handler {
        private final QiQuGameAgent agent;
        AgentHandler(QiQuGameAgent agent, Looper looper) {
            super(looper);
            this.agent = agent;
        }
        @Override
        public void handleMessage(Message msg) {
            this.agent.handleMessage(msg);
        }
    }

    /**
     * Requires onCreate to have set mActivity; on any failure it returns a MemoryInfo whose fields
     * are still zero.
     */
    public MemoryInfo getMemoryInfo () {
        MemoryInfo memoryInfo = new MemoryInfo();
        try {
            ActivityManager am = (ActivityManager) this.mActivity
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(memoryInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return memoryInfo;
    }

    /**
     * 获取系统可用内存
     */
    public long getMemoryAvailEx() {
       // Bytes currently available to the system, as reported by ActivityManager.
       return getMemoryInfo().availMem;
    }

    /**
     * The available-memory level in bytes at which the system treats memory as low.
     */
    public long getMemoryLowValueEx() {
        return getMemoryInfo().threshold;
    }

    /**
     * 当前进程占用的PSS内存，单位KB
     */
    public int getMemoryUsedEx() {
        // Scans the running processes for this process's pid and reads its total PSS; returns 0 if
        // the pid is not in the list.
        int memUsed = 0;
        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {
            if (android.os.Process.myPid() == runningAppProcessInfo.pid) {
                android.os.Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(new int[] { runningAppProcessInfo.pid });
                memUsed = memInfos[0].getTotalPss();
                break;
            }
        }
        return memUsed;
    }

    /**
     * 获取系统总内存大小
     */
    public String getMemoryTotal(){
        // Unlike getMemoryTotal(Context), this keeps the unit suffix; kilobytes are converted to
        // bytes before formatting.
        long use = getMemoryTotalEx() ;
       return Formatter.formatFileSize(this.mActivity.getApplicationContext(), use*1024);
    }

    public String getMemoryLowValue() {
        // threshold is already in bytes, so no scaling is applied.
        String lowvalue =  Formatter.formatFileSize(this.mActivity.getApplicationContext(), getMemoryLowValueEx());
        return lowvalue == null ?"":lowvalue;
    }


    public String getMemoryAvail() {
        String avail = "";
        try {
            // Any exception leaves the result as an empty string rather than propagating.
            avail =  Formatter.formatFileSize(this.mActivity.getApplicationContext(), getMemoryAvailEx());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avail == null ?"":avail;

    }

    public String getMemoryUsed() {
        // PSS is in kilobytes, so it is multiplied by 1024 before formatting.
        String memUsed =  Formatter.formatFileSize(this.mActivity.getApplicationContext(), getMemoryUsedEx()*1024);
        return memUsed == null ?"":memUsed;
    }

    /**
     * Keeps the latest battery fraction, updated by each battery-changed broadcast and by the
     * sticky intent returned at registration.
     */
    static class BatteryReceiver extends BroadcastReceiver {
        public float batteryLevel = 0;
        @Override
        public void onReceive(Context context, Intent intent) {
            setBatteryLevelByIntent(intent);
        }
        public void setBatteryLevelByIntent(Intent intent) {
            if (intent != null) {
                // The defaults 0 and 1 avoid division by zero when extras are missing. For example
                // level 45 with scale 100 gives 0.45, and the result is clamped to the range 0 to
                // 1.
                int rawLevel = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 1);
                batteryLevel = Math.max(1.0f * rawLevel / scale, 0.0f);
                batteryLevel = Math.min(batteryLevel, 1.0f);
            }
        }
    }
}
