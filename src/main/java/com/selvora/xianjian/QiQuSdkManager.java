/*
 * Connects the game's Unity layer to the Mid SDK. Calls coming from Unity, such as login, pay,
 * events, forum and sharing, are forwarded into MidSdk, and the SDK's IMidHandler callbacks return
 * here and are turned into QiQuMsg strings sent back through QiQuGameAgent.sendToUnity. init must
 * run first, because it stores the activity used for dialogs, intents, package lookups and device
 * lookups. onInit sets isInit, and login needs that together with the agent's own isInit flag. A
 * successful onLogin gathers device and channel data, asks the SDK for a player count and posts to
 * a config service; every branch of that config callback replies to Unity with a login message,
 * using zeros for all flags on failure. The activity lifecycle methods pass straight through to
 * MidSdk.LifeCycle.
 */
package com.selvora.xianjian;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tellelix.MidSdk;
import com.tellelix.api.MidHttpApi;
import com.tellelix.common.IMidHandler;
import com.tellelix.common.MidCache;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.forum.IMidForum;
import com.tellelix.forum.IMidForumMsgCountCallback;
import com.tellelix.forum.IMidForumShareCallback;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.MidRequestFactoryProducer;
import com.selvora.xianjian.entity.QiQuEvent;
import com.selvora.xianjian.entity.QiQuRecharge;
import com.selvora.xianjian.share.BitmapSaveUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QiQuSdkManager implements IMidHandler {
    /**
     * Created on the first getInstance call and reused after that, so every caller shares the same
     * activity reference and isInit flag.
     */
    private static QiQuSdkManager instances;
    /**
     * Null until init runs; openForum, pay, onInit, sendDevices, onLogin, share and getShareBitmap
     * all dereference it, so init must come first.
     */
    private QiQuActivity mainActive = null;

    private QiQuSdkManager() { }

    static QiQuSdkManager getInstance() {
        if (null == instances) {
            instances = new QiQuSdkManager();
        }
        return instances;
    }

    /**
     * Stores the activity and registers it with MidEvalHelper before the platform-specific channel
     * is set and the zsy protocol step runs.
     */
    void init(QiQuActivity activity) {
        mainActive = activity;
        MidEvalHelper.getInstance().addEval(activity);
        // Only the zsy and zsyhw platforms override the channel: a partner id meta-data value of
        // 123 gives adsrc "CMGE_123".
        if ("zsy".equals(MidSdk.Game.getPlatformId()) || "zsyhw".equals(MidSdk.Game.getPlatformId())) {
            MidSdk.Config.setAdsrc("CMGE_" + QiQuGameAgent.getInstance().getMetaData(activity, "game.partner.id"));
        }
        MidEvalHelper.getInstance().zsyProtocol();
    }

    void login() {
        // Silently does nothing until both the agent and this manager have seen their init. onInit
        // calls this method itself once isInit is true, so an early call is not retried unless
        // onInit follows.
        if (QiQuGameAgent.getInstance().isInit && isInit) {
            // The login_ing flag stays true while the SDK login is in flight; onLogin and logout
            // clear it.
            MidCache.putSharedBoolean("login_ing", true);
            MidSdk.Game.login();
        }
    }

    boolean hasForum() {
        return MidSdk.Forum.exist();
    }

    void openForum(String userId) {
        // The intent is built from the application context but started from the activity, and the
        // forum screen receives the user id as the "userId" extra.
        Intent intent = new Intent(mainActive.getApplicationContext(), MidForumActivity.class);
        intent.putExtra("userId", userId);
        mainActive.startActivity(intent);
    }

    void openCommunityApp(int jumpType) {
        // obtain can return null when no forum is present, in which case the jump is skipped.
        IMidForum midForum = MidSdk.Forum.obtain();
        if (null != midForum) {
            midForum.openCommunityApp(jumpType);
        }
    }

    /**
     * One shared callback instance serves every share2Forum call and reports success and message
     * to Unity.
     */
    private final IMidForumShareCallback shareCallback = new IMidForumShareCallback() {
        @Override
        public void onResult(boolean success, String msg) {
            QiQuGameAgent.sendToUnity(new QiQuMsg().share2ForumCallback(success, msg));
        }
    };

    void share2Forum(String content, String path) {
        // When there is no forum, nothing is shared and Unity gets no share callback.
        if (hasForum()) {
            MidSdk.Forum.obtain().share(content, path, shareCallback);
        }
    }

    private final IMidForumMsgCountCallback forumMsgCountCallback = new IMidForumMsgCountCallback() {
        @Override
        public void onResult(int count) {
            QiQuGameAgent.sendToUnity(new QiQuMsg().forumMsgCountCallback(count));
        }
    };

    void forumMsgCount(String userId) {
        // Both branches answer Unity, so a game without a forum always sees a count of 0 instead
        // of waiting.
        if (hasForum()) {
            MidSdk.Forum.obtain().getForumMsgCount(userId, forumMsgCountCallback);
        } else {
            QiQuGameAgent.sendToUnity(new QiQuMsg().forumMsgCountCallback(0));
        }
    }

    void logout() {
        MidCache.putSharedBoolean("login_ing", false);
        MidSdk.Game.logout();
    }

    void pay(QiQuRecharge data) {
        // The login type is read from the SDK's shared cache; a guest account is not allowed to
        // pay.
        String loginType = MidCache.getSharedString("login_type");
        if ("Guest".equals(loginType)) {
            // The guest branch only shows a dialog whose positive button starts account binding.
            // The SDK pay call is never made, so onPay never fires and Unity gets no recharge
            // result.
            new AlertDialog.Builder(mainActive)
                    .setTitle(mainActive.getString(R.string.guest_recharge_title))
                    .setMessage(mainActive.getString(R.string.guest_recharge_content))
                    .setPositiveButton(mainActive.getString(R.string.guest_recharge_bind),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    MidEvalHelper.getInstance().bindAccount();
                                }
                            })
                    .setNeutralButton(mainActive.getString(R.string.guest_recharge_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) { }
                            })
                    .create().show();
        } else {
            MidPayParams payParams = new MidPayParams();
            payParams.userId = data.UserId;
            payParams.roleId = data.RoleId;
            payParams.roleName = data.RoleName;
            payParams.roleLevel = data.RoleLevel;
            payParams.roleVipLevel = data.RoleVipLevel;
            payParams.serverId = data.ServerId;
            payParams.serverName = data.ServerName;
            payParams.productId = data.ProductId;
            payParams.productName = data.ProductName;
            // Every order is sent as a single unit; quantity is not taken from the request.
            payParams.buyCount = 1;
            payParams.description = "\u5143\u5bf6";
            payParams.orderId = data.OrderId;
            payParams.price = data.Price;
            // The SDK expects seconds, so the millisecond clock is divided by 1000: 1234567 ms
            // becomes "1234".
            payParams.curTime = Long.toString(System.currentTimeMillis() / 1000);
            payParams.notifyUrl = data.notifyUrl;
            payParams.extraInfo = data.ExtData;
            MidSdk.Game.pay(payParams);
        }
    }

    void event(QiQuEvent event) {
        // Copies the role and server fields one to one; the SDK's currentTime comes from the
        // game's ServerTime, not the device clock.
        MidEventParams params = new MidEventParams();
        params.userId = event.UserId;
        params.roleId = event.RoleId;
        params.roleName = event.RoleName;
        params.roleLevel = event.RoleLevel;
        params.roleVipLevel = event.RoleVipLevel;
        params.roleCreateTime = event.RoleCreateTime;
        params.serverId = event.ServerId;
        params.serverName = event.ServerName;
        params.currentTime = event.ServerTime;
        MidSdk.Game.event(params);
    }

    void event(String jsonStr) {
        MidEventParams eventParams = new MidEventParams();
        try {
            // Expects an object such as {"method":"m","data":"d"}. A missing key or malformed JSON
            // throws, only a stack trace is printed, and no event is sent.
            JSONObject jsonObject = new JSONObject(jsonStr);
            eventParams.method = jsonObject.getString("method");
            eventParams.extern = jsonObject.getString("data");
            MidSdk.Game.event(eventParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These four public methods delegate to MidEvalHelper without any state of their own.
     */
    public void review() {
        MidEvalHelper.getInstance().review();
    }

    public void showAccountInfo() {
        MidEvalHelper.getInstance().showUserInfo();
    }

    public void showCS(String gameId) {
        MidEvalHelper.getInstance().showCS(gameId);
    }

    public void queryGood() {
        MidEvalHelper.getInstance().qureyGood();
    }

    private MidConfig getConfig() {
        return MidSdk.Config.midConfig();
    }

    private String getVersionName() {
        // Stays empty when the package lookup throws NameNotFoundException, so Bugly then receives
        // "" as the app version.
        String appversionname = "";
        try {
            PackageInfo packageInfo = mainActive.getPackageManager().getPackageInfo(mainActive.getPackageName(),0);
            appversionname = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appversionname;
    }

    @Override
    public void onInit (MidResult result) {
        // Set before login is attempted, because login checks it.
        isInit = true;

        // On API 33 (TIRAMISU) and above, auto-login waits for a stored notification-permission
        // flag; when it is false, nothing here logs in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 如果允许了通知权限的话,就登录
            if (MidCache.getSharedBoolean("isNotificationPermission", false)) {
                // Marks the agent as having started login before the call is made.
                QiQuGameAgent.getInstance().isAlreadyLogin = true;
                login();
            }
        } else {
            login();
        }

        MidConfig midConfig = getConfig();
        // The crash reporter is tagged with the SDK's channel, the app version, the package and
        // the SDK's udid as device id.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mainActive.getApplicationContext());
        strategy.setAppChannel(midConfig.adsrc);  //设置渠道
        strategy.setAppVersion(getVersionName());
        strategy.setAppPackageName(mainActive.getPackageName());  //app包名
        strategy.setDeviceID(midConfig.udid);  //设置设备ID
        // The Bugly app id is read from the manifest meta-data key "tencent.bugly.appid" through
        // the SDK's config reader.
        String bugAppId = MidSdk.Config.customConfigReader().readMetaData("tencent.bugly.appid");
        CrashReport.initCrashReport(mainActive.getApplicationContext(), bugAppId, false, strategy);
    }

    protected void sendDevices() {
        MidConfig midConfig = getConfig();
        // On the zsy platform the zsy oaid replaces the idfa slot. The raw config idfa is still
        // passed separately, so Unity receives both values.
        final String zsyOaid = MidEvalHelper.getInstance().getZsyOaid();
        String idfa = midConfig.idfa;
        if ("zsy".equals(MidSdk.Game.getPlatformId())) {
            idfa = zsyOaid;
        }
        String msg = new QiQuMsg().devices(
                midConfig.mac,
                midConfig.udid,
                midConfig.idfa,
                mainActive.getPackageName(),
                getIMEI(mainActive), // IMEI
                getIMSI(mainActive), // IMSI
                idfa, //zsy平台取oaid
                getAndroidId(mainActive), //安卓取安卓ID
                MidEvalHelper.getInstance().getZsyChannelSortId(),
                MidSdk.Config.midConfig().midId
        );

        // Called from onLogin before the login message, so Unity receives device data first.
        QiQuGameAgent.sendToUnity(msg);
    }



    /**
     * 获取IMEI
     */
    private String getIMEI(Context context) {
        try {
            // Returns "" when any exception occurs, for example when the telephony lookup is
            // refused.
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getImei();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取IMSI
     */

    private String getIMSI(Context context) {
        // The service lookup is outside the try block; only a failing getSubscriberId call is
        // caught and falls back to "".
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String devices = "";
        try {
            devices = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }

    /**
     * 获取安卓ID
     */
    private String getAndroidId(Context context) {
        // Returns whatever value the resolver holds under the ANDROID_ID key, possibly null.
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onLogin(MidLoginResult result) {
        // Cleared on every login result, successful or not; a non-zero ret ends here and nothing
        // is sent to Unity.
        MidCache.putSharedBoolean("login_ing", false);
        if (result.ret == 0) {
            // 验证一下接口
            Map<String,String> headParam = new HashMap<>();
            headParam.put("AppId", "YOUR_APP_ID");
            headParam.put("Token", result.token);

            // Sends the token to the SDK's "MidUserId" request. Its outcome does not feed the
            // login flow, and a failure only prints a stack trace.
            MidRequestFactoryProducer.getFactory("com.tellelix.request.factory").getRequest("MidUserId")
                    .send(new String[]{result.token}, MidLoginResult.class, new IMidRequestHandler<MidLoginResult>() {

                @Override
                public void OnSuccess(MidLoginResult result) {
                    String stringRet = result.token;
                }

                @Override
                public void OnFail(Exception ex) {
                    ex.printStackTrace();
                }
            });

            sendDevices();

            final Map<String, Object> exData = new HashMap<>();
            final String zsyOaid = MidEvalHelper.getInstance().getZsyOaid();

            // Defaults to the zsy oaid and switches to the config idfa on every other platform.
            String idfaKeyValue = zsyOaid;
            if (!"zsy".equals(MidSdk.Game.getPlatformId())) {
                idfaKeyValue = MidSdk.Config.midConfig().idfa;
            }

            try {
                // Each key is read in order; a missing key throws and stops the copy, so keys
                // already copied stay and later ones are skipped.
                JSONObject publicParams = MidEvalHelper.getInstance().getPublicParams();
                if (null != publicParams) {
                    exData.put("session_id", publicParams.getString("session_id"));//游戏会话标识
                    exData.put("channel_sort_id", publicParams.getString("channel_sort_id"));
                    exData.put("package_name", publicParams.getString("package_name"));//包名
                    exData.put("subpackage_id", publicParams.getString("subpackage_id"));
                    exData.put("imei", publicParams.getString("imei"));
                    exData.put("oaid", publicParams.getString("oaid"));
                    exData.put("imsi", publicParams.getString("imsi"));
                    exData.put("uuid", publicParams.getString("uuid"));
                    exData.put("account_id", publicParams.getString("account_id"));//游戏账号id
                    exData.put("idfa", publicParams.getString("idfa"));//设备标识
                    exData.put("idfv", publicParams.getString("idfv"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These entries are written after the public params, so package_name, imsi and imei
            // from publicParams are replaced by the locally read values.
            exData.put("extend_id", MidEvalHelper.getInstance().getZsyAdid());
            exData.put("channel", MidEvalHelper.getInstance().getZsyChannelSortId());//渠道
            exData.put("package_name", mainActive.getPackageName());//包名
            exData.put("an_id", getAndroidId(mainActive)); //安卓ID
            exData.put("oa_id", idfaKeyValue); //设备标识，idfa（IOS设备）,oaid（安卓设备）
            exData.put("imsi", getIMSI(mainActive));
            exData.put("imei", getIMEI(mainActive));
            exData.put("DeviceModel", Build.MANUFACTURER);
            exData.put("OS", Build.MODEL);

            exData.put("vip", String.valueOf(MidEvalHelper.getInstance().getVip())); // 玩家vip等级
            // The currency code is moved to its own entry and removed from the map before
            // serialising, so {"price_currency_code":"USD","p1":"0.99"} yields iap {"p1":"0.99"}.
            // The remove changes the map returned by the helper.
            Map products = MidEvalHelper.getInstance().getProductList();
            if (null != products) {
                exData.put("price_currency_code", products.get("price_currency_code"));
                products.remove("price_currency_code");
                Gson gson = new Gson();
                String iapJson = gson.toJson(products);
                exData.put("iap", iapJson);
            }

            // The player count for the agent's minLv is the ret field of the result, and it
            // reaches sasConfig as gunFuNum.
            MidSdk.Game.getPlayerNum(result.token, QiQuGameAgent.getInstance().minLv, (ret) -> {
                sasConfig(result.token, ret.ret, exData);
            });
        }
    }

    /**
     * Posts the SDK udid and always ends in exactly one login message to Unity, carrying the
     * token, gunFuNum, midId and exData.
     */
    private void sasConfig(String token, final int gunFuNum, final Map<String, Object> exData) {
        Map<String, Object> paramData = new HashMap<>();
        paramData.put("appId", "");
        paramData.put("userId", MidSdk.Config.midConfig().udid);

        MidHttpApi.post("https://config.example/api/v1/config", paramData, new MidHttpApi.IMidHttpHandler() {
            @Override
            public void OnFail(Exception e) {
                // On a network failure, login still proceeds with all seven flags set to 0.
                QiQuGameAgent.sendToUnity(new QiQuMsg().login(token, gunFuNum, MidSdk.Config.midConfig().midId, exData, 0, 0,
                        0, 0, 0, 0, 0));
            }

            @Override
            public void OnSuccess(MidHttpApi.MidHttpResponse response) {
                try {
                    JSONObject rs = response.getJSONObject();
                    int code = rs.getInt("Code");
                    if (0 == code) {
                        JSONObject data = rs.getJSONObject("Data");
                        // Each flag defaults to 0 when its key is absent. The login call takes
                        // them in a different order from the declarations (debug, godModel,
                        // gsTool, isDev, outServer, testServer, isLog), so keep that order when
                        // editing.
                        int debug = 0, isLog = 0, godModel = 0, isDev = 0, gsTool = 0;
                        int testServer = 0, outServer = 0;
                        if (data.has("debug")) debug = data.getInt("debug");
                        if (data.has("isLog")) isLog = data.getInt("isLog");
                        if (data.has("godModel")) godModel = data.getInt("godModel");
                        if (data.has("isDev")) isDev = data.getInt("isDev");
                        if (data.has("gsTool")) gsTool = data.getInt("gsTool");
                        if (data.has("testServer")) testServer = data.getInt("testServer");
                        if (data.has("outServer")) outServer = data.getInt("outServer");

                        QiQuGameAgent.sendToUnity(new QiQuMsg().login(token, gunFuNum, MidSdk.Config.midConfig().midId, exData, debug, godModel,
                                gsTool, isDev, outServer, testServer, isLog));
                        // The return prevents the fallback message below from being sent a second
                        // time.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when Code is non-zero or parsing throws; sends the same all-zero message
                // as the failure branch.
                QiQuGameAgent.sendToUnity(new QiQuMsg().login(token, gunFuNum, MidSdk.Config.midConfig().midId, exData, 0, 0,
                        0, 0, 0, 0, 0));
            }
        });
    }

    @Override
    public void onLogout(MidResult result) {
        QiQuGameAgent.sendToUnity(new QiQuMsg().logout());
    }

    @Override
    public void onPay(MidResult result) {
        // Unity receives only "0" for ret 0 and "-1" for any other result code.
        if (result.ret == 0) {
            QiQuGameAgent.sendToUnity(new QiQuMsg().recharge("0"));
        }
        else {
            QiQuGameAgent.sendToUnity(new QiQuMsg().recharge("-1"));
        }
    }

    @Override
    public void onExit(MidResult result) {
        // Only a successful exit notifies Unity, closes every activity and then ends the process;
        // any other ret leaves the game running.
        if (result.ret == 0) {
            QiQuGameAgent.sendToUnity(new QiQuMsg().exit());

            ActivityManager.getInstance().finishAllActivities();
            System.exit(0);
        }
    }

    /**
     * This and the following lifecycle methods only forward to MidSdk.LifeCycle and must be called
     * from the matching activity callbacks.
     */
    Context attachBaseContext(Context base) {
        return MidSdk.LifeCycle.attachBaseContext(base);
    }

    void onCreate(Context context, Bundle savedInstanceState) {
        MidSdk.LifeCycle.onCreate(context, savedInstanceState);
    }

    void onResume() {
        MidSdk.LifeCycle.onResume();
    }

    void onPause() {
        MidSdk.LifeCycle.onPause();
    }

    void onDestroy() {
        MidSdk.LifeCycle.onDestroy();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        MidSdk.LifeCycle.onActivityResult(requestCode, resultCode, data);
    }

    void onNewIntent(Intent intent) {
        MidSdk.LifeCycle.onNewIntent(intent);
    }

    void onRestart() {
        MidSdk.LifeCycle.onRestart();
    }

    void onStop() {
        MidSdk.LifeCycle.onStop();
    }

    void onBackPressed() {
        MidSdk.LifeCycle.onBackPressed();
    }

    void onConfigurationChanged(Configuration newConfig) {
        MidSdk.LifeCycle.onConfigurationChanged(newConfig);
    }

    void onRestoreInstanceState(Bundle savedInstanceState) {
        MidSdk.LifeCycle.onRestoreInstanceState(savedInstanceState);
    }

    void onSaveInstanceState(Bundle outState) {
        MidSdk.LifeCycle.onSaveInstanceState(outState);
    }

    void onStart() {
        MidSdk.LifeCycle.onStart();
    }

    void onWindowFocusChanged(boolean hasFocus) {
        MidSdk.LifeCycle.onWindowFocusChanged(hasFocus);
    }

    void onAttachedToWindow() {
        MidSdk.LifeCycle.onAttachedToWindow();
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper's permission requester sees the result before the SDK does.
        MidEvalHelper.getInstance().getRequestPermission().onRequestPermissionsResult(requestCode, permissions, grantResults);
        MidSdk.LifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    void finish() {
        MidSdk.LifeCycle.finish();
    }

    boolean dispatchKeyEvent(KeyEvent event) {
        // A back key event that is not ACTION_UP asks the SDK to exit and is consumed. The answer
        // arrives in onExit, and the key-up falls through unconsumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            MidSdk.Game.exit();
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onRealName (MidRealNameResult result) { }

    public void share(final String path) {
        // Decoded before the permission request so both callbacks can use it; decodeFile returns
        // null for an unreadable path.
        final Bitmap shareBitmap = BitmapFactory.decodeFile(path);
        XXPermissions.with(mainActive)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        BitmapSaveUtil.createShareFileByUtil(mainActive, shareBitmap);
                        MidEvalHelper.getInstance().share(path);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // On denial, the library's default handling runs first; the path is still
                        // shared, but no file is created from the bitmap.
                        OnPermissionCallback.super.onDenied(permissions, never);
                        MidEvalHelper.getInstance().share(path);
                    }
                });
    }

    /**
     * Captures the whole window through the view drawing cache, temporarily forcing caching on
     * with a 0 background colour and restoring both settings on every path.
     */
    public Bitmap getShareBitmap() {
        View decorview = this.mainActive.getWindow().getDecorView();
        decorview.clearFocus();
        decorview.setPressed(false);
        boolean willNotCache = decorview.willNotCacheDrawing();
        decorview.setWillNotCacheDrawing(false);

        int color = decorview.getDrawingCacheBackgroundColor();
        decorview.setDrawingCacheBackgroundColor(0);

        // A cache built with a non-zero background colour is dropped so it is rebuilt with 0.
        if(color !=0) {
            decorview.destroyDrawingCache();
        }

        decorview.buildDrawingCache();
        Bitmap bitmap = decorview.getDrawingCache();

        // Returns null when no cache could be built, after restoring the original settings.
        if(bitmap == null) {
            decorview.setWillNotCacheDrawing(willNotCache);
            decorview.setDrawingCacheBackgroundColor(color);
            return  null;
        }

        // Copied because the cache bitmap is destroyed on the next line.
        Bitmap createBitmap = Bitmap.createBitmap(bitmap );
        decorview.destroyDrawingCache();
        decorview.setWillNotCacheDrawing(willNotCache);
        decorview.setDrawingCacheBackgroundColor(color);

        return createBitmap;
    }

    /**
     * Set only by onInit and never reset here; login requires it.
     */
    private boolean isInit = false;

}
