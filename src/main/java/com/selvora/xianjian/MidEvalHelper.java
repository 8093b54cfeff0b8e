/*
 * Bridges the game to MidSdk through named eval keys. addEval stores the Activity and registers
 * result handlers under their keys. The request methods build a key/value map and call
 * MidSdk.eval. When the SDK reports back, a handler either forwards a message to Unity through
 * QiQuGameAgent or caches a value or flag, such as the VIP level, channel sort id, OAID, ADID,
 * product map, public params or a show flag, which the getters then read. All state lives in the
 * one shared instance, and each getter returns its default until its handler has fired.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tellelix.MidSdk;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.result.MidResult;
import com.selvora.xianjian.entity.QiQuTranslate;
import com.selvora.xianjian.entity.QiQuZsyServicer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MidEvalHelper {
    private static final String QIQU_MANAGER_TAG = "MS.mid.eval.helper";
    private static MidEvalHelper instance;
    /**
     * Each key names a MidSdk eval channel. EVAL_AD and EVAL_GOOGLE_TRANSLATE both send a request
     * and receive its result on the same key, while the two *_RESULT keys are only registered to
     * receive.
     */
    private static final String EVAL_SHOW_REVIEW = "ms.show.review";
    private static final String EVAL_SHOW_USER_INFO = "ms.show.userinfo";
    private static final String EVAL_SHOW_CS = "ms.show.cs";
    private static final String EVAL_GOOGLE_TRANSLATE = "ms.google.translate";
    private static final String EVAL_SHARE = "ms.share";
    private static final String EVAL_CHANGE_LANGUAGE = "ms.change.language";
    private static final String EVAL_BIND_ACCOUNT = "ms.bind.account";
    private static final String EVAL_AD = "ms.ad";
    private static final String EVAL_ZSY_CAN_SERVICER = "ms.eval.zsy.can.servicer";
    private static final String EVAL_ZSY_CAN_SERVICE_RED_DOT = "ms.eval.zsy.can.servicer.red.dot";
    private static final String EVAL_ZSY_SHOW_SERVICER = "ms.eval.zsy.show.servicer";
    private static final String EVAL_ZSY_CHANNEL_SORTID = "ms.eval.zsy.channel.sortid";
    private static final String EVAL_ZSY_ADID = "ms.eval.zsy.adid";
    private static final String EVAL_ZSY_OAID = "ms.eval.zsy.oaid";
    private static final String EVAL_ZSY_POINT = "ms.eval.zsy.point";
    private static final String EVAL_ZSY_VIP = "ms.eval.zsy.vip";
    private static final String EVAL_ZSY_CAN_PRIVACY_SETTING = "ms.eval.zsy.can.privacy.setting";
    private static final String EVAL_ZSY_SHOW_PRIVACY_SETTING = "ms.eval.zsy.show.privacy.setting";
    private static final String EVAL_ZSY_CAN_ACCOUNT_CENTER = "ms.eval.zsy.can.account.center";
    private static final String EVAL_ZSY_SHOW_ACCOUNT_CENTER = "ms.eval.zsy.show.account.center";
    private static final String EVAL_ZSY_PROTOCOL = "ms.eval.zsy.protocol";
    private static final String EVAL_QUERY_GOOD = "ms.query.good";
    private static final String EVAL_QUERY_GOOD_RESULT = "ms.query.good.result";
    private static final String EVAL_SHOW_PROTOCOL = "ms.show.protocol";
    private static final String EVAL_SHARE_RESULT = "ms.share.result";
    private static final String EVAL_SHOW_SERVICE_AGREEMENT = "ms.show.service.agreement";
    /**
     * Built on first use by getRequestPermission with the Activity stored at that moment.
     */
    private QiQuRequestPermission requestPermission;
    /**
     * Set only inside requestPermission(), and the SUCCESS branch of requestPermissionHandler
     * writes through it, so that method has to run before a grant can be saved.
     */
    private SharedPreferences mShared;

    /**
     * Null until EVAL_ZSY_POINT reports with a message that parses as a JSON object.
     */
    private JSONObject publicParams;

    /**
     * Set by addEval and null before it; init, review, showUserInfo, showProtocol and
     * getRequestPermission pass it on unchanged.
     */
    private Activity mainActive = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    protected static MidEvalHelper getInstance() {
        if (instance == null) instance = new MidEvalHelper();
        return instance;
    }

    private MidEvalHelper() {
    }

    private static void dump(String message) {
        Log.d(QIQU_MANAGER_TAG, message);
    }

    /**
     * Expects result.msg to be JSON with text and exId, for example {"text":"hi","exId":"7"} with
     * ret 0, which becomes googleTranslate(0, "hi", "7") for Unity. Non-JSON text or a missing
     * field throws, the stack trace is printed and Unity gets no message for that result.
     */
    private final IMidApiHandler<MidResult> translateHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            String qiQuMsg;
            String message = result.msg;
            try {
                JSONObject jo = new JSONObject(message);
                qiQuMsg = new QiQuMsg().googleTranslate(result.ret, jo.getString("text"), jo.getString("exId"));
                QiQuGameAgent.sendToUnity(qiQuMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final IMidApiHandler<MidResult> adHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            String qiQuMsg = new QiQuMsg().onTopOnAd(result.msg);
            QiQuGameAgent.sendToUnity(qiQuMsg);
        }
    };

    private final IMidApiHandler<MidResult> zsyShareSuccessHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            String qiQuMsg = new QiQuMsg().onQCShare(result.msg);
            QiQuGameAgent.sendToUnity(qiQuMsg);
        }
    };

    /**
     * Replaces publicParams on every report; if the message fails to parse, the previous value
     * stays.
     */
    private final IMidApiHandler<MidResult> zsyPointPubDataHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            try {
                publicParams = new JSONObject(result.msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public JSONObject getPublicParams() {
        return publicParams;
    }

    /**
     * Stays 0 until EVAL_ZSY_VIP reports, and a non-numeric report also yields 0 through parseInt.
     */
    private int vip = 0;
    private final IMidApiHandler<MidResult> zsyEvalVip = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            vip = parseInt(result.msg);
        }
    };

    /**
     * Returns 0 for null, empty or non-numeric text, so "12" gives 12 and "v12" gives 0; a real 0
     * and bad input look the same to callers.
     */
    private int parseInt(String str){
        try {
            return Integer.parseInt(str);
        }catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getVip(){
        return vip;
    }

    /**
     * These flags start false and turn true when their handler runs; isShowServiceRedDot is the
     * only one that is ever set back to false.
     */
    private boolean isShowServicer = false;

    private boolean isShowServiceRedDot = false;

    /**
     * Any callback on this key turns the flag on, and the result is not inspected at all.
     */
    private final IMidApiHandler<MidResult> zsyCanServicer = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            isShowServicer = true;
        }
    };

    private final IMidApiHandler<MidResult> zsyCanServicerRedDot = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            // A null result keeps the earlier flag value.
            if (result == null) {
                return;
            }
            // A ret of 0 shows the dot and any other code, for example 1, clears it, so a later
            // report can switch it off again.
            isShowServiceRedDot = result.ret == 0;
            dump("isShowServiceRedDot:" + isShowServiceRedDot);
        }
    };

    protected boolean isShowServicer(){
        return isShowServicer;
    }

    protected boolean isShowServiceRedDot(){
        return isShowServiceRedDot;
    }

    /**
     * A null servicer sends an empty map, so the request still goes out. Level and VIP numbers are
     * turned into strings, and keys are sent exactly as written, including the capitalized
     * ServerName.
     */
    protected void showServicer(QiQuZsyServicer servicer){
        Map<String, Object> map = new HashMap<>();
        if (servicer != null) {
            map.put("roleId", servicer.RoleId);
            map.put("roleName", servicer.RoleName);
            map.put("roleLevel", String.valueOf( servicer.RoleLevel));
            map.put("serverId", servicer.ServerId);
            map.put("ServerName", servicer.ServerName);
            map.put("vip", String.valueOf(servicer.RoleVipLevel));
        }
        MidSdk.eval(EVAL_ZSY_SHOW_SERVICER, map);
    }

    /**
     * The Context object itself goes into the map next to the string ids, and the outcome comes
     * back through adHandler on the same EVAL_AD key.
     */
    protected void AdLoad(Context context,String placementID,String playerId){
        Map<String, Object> map = new HashMap<>();
        map.put("method", "LoadVideoAd");
        map.put("context",context);
        map.put("playerId",playerId);
        map.put("placementID",placementID);
        MidSdk.eval(EVAL_AD, map);
    }

    /**
     * Sends method=share with the image path, and the outcome arrives through
     * zsyShareSuccessHandler on EVAL_SHARE_RESULT.
     */
    protected void share(String imgPath) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "share");
        map.put("imgPath", imgPath);
        MidSdk.eval(EVAL_SHARE, map);
    }

    /**
     * Same request without an imgPath entry.
     */
    protected void share() {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "share");
        MidSdk.eval(EVAL_SHARE, map);
    }

    private boolean isShowAccountCenter = false;

    protected boolean isShowAccountCenter(){
        return isShowAccountCenter;
    }

    private final IMidApiHandler<MidResult> zsyCanAccountCenter = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            isShowAccountCenter = true;
        }
    };

    private boolean isShowQcAccountCenter = false;

    protected boolean isShowQcAccountCenter(){
        return isShowQcAccountCenter;
    }

    private final IMidApiHandler<MidResult> qcCanAccountCenter = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            isShowQcAccountCenter = true;
        }
    };

    /**
     * Only the account type "zsy" sends a request, with a null map; any other value, null
     * included, does nothing.
     */
    public void showAccountCenter(String accountType) {
        if ("zsy".equals(accountType)) {
            MidSdk.eval(EVAL_ZSY_SHOW_ACCOUNT_CENTER, null);
        }
    }

    private boolean isShowPrivacySetting = false;

    protected boolean isShowPrivacySetting(){
        return isShowPrivacySetting;
    }

    private final IMidApiHandler<MidResult> zsyCanPrivacySetting = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            isShowPrivacySetting = true;
        }
    };

    /**
     * Sends a null map, whereas most requests here send an empty one.
     */
    public void showPrivacySetting() {
        MidSdk.eval(EVAL_ZSY_SHOW_PRIVACY_SETTING, null);
    }
    /**
     * Returned until EVAL_ZSY_CHANNEL_SORTID reports. The handler stores msg as is, so a null msg
     * replaces this default with null, and the same holds for the OAID and ADID values.
     */
    private String zsyChannelSortId = "Z0_0_0";

    private final IMidApiHandler<MidResult> zsyChannelSortIdHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            zsyChannelSortId = result.msg;
        }
    };

    protected String getZsyChannelSortId() {
        return zsyChannelSortId;
    }

    /**
     * Empty until EVAL_ZSY_OAID reports.
     */
    private String zsyOaid = "";

    private final IMidApiHandler<MidResult> zsyOaidHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            zsyOaid = result.msg;
        }
    };

    protected String getZsyOaid() {
        return zsyOaid;
    }

    /**
     * Returned until zsyAdidHandler stores the EVAL_ZSY_ADID result.
     */
    private String zsyAdid = "Natural";

    protected String getZsyAdid() {
        return zsyAdid;
    }

    /**
     * Untyped map parsed with fastjson from the EVAL_QUERY_GOOD_RESULT message, which qureyGood
     * asks for. It is null until then, and a parse failure keeps the previous map.
     */
    private Map productList = null;
    private final IMidApiHandler<MidResult> productHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            try {
                productList = JSON.parseObject(result.msg, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected Map getProductList(){
        return productList;
    }

    private final IMidApiHandler<MidResult> zsyAdidHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            zsyAdid = result.msg;
        }
    };

    /**
     * Must run before any request that needs the Activity. Registering EVAL_ZSY_PROTOCOL here ties
     * protocol acceptance to SDK init through zsyProtocolOnAgreedHandler.
     */
    protected void addEval(Activity active) {
        this.mainActive = active;
        MidSdk.addEval(EVAL_ZSY_CAN_SERVICER, zsyCanServicer);
        MidSdk.addEval(EVAL_ZSY_CAN_SERVICE_RED_DOT, zsyCanServicerRedDot);
        MidSdk.addEval(EVAL_ZSY_CHANNEL_SORTID, zsyChannelSortIdHandler);
        MidSdk.addEval(EVAL_ZSY_ADID, zsyAdidHandler);
        MidSdk.addEval(EVAL_ZSY_OAID, zsyOaidHandler);
        MidSdk.addEval(EVAL_ZSY_CAN_PRIVACY_SETTING, zsyCanPrivacySetting);
        MidSdk.addEval(EVAL_ZSY_PROTOCOL, zsyProtocolOnAgreedHandler);
        MidSdk.addEval(EVAL_ZSY_VIP, zsyEvalVip);
        MidSdk.addEval(EVAL_AD, adHandler);
        MidSdk.addEval(EVAL_ZSY_CAN_ACCOUNT_CENTER, zsyCanAccountCenter);
        MidSdk.addEval(EVAL_ZSY_POINT, zsyPointPubDataHandler);
        MidSdk.addEval(EVAL_SHARE_RESULT, zsyShareSuccessHandler);
        MidSdk.addEval(EVAL_QUERY_GOOD_RESULT, productHandler);
        MidSdk.addEval(EVAL_GOOGLE_TRANSLATE,translateHandler);
    }

    /**
     * Makes the same init call as the protocol handler and the permission path: the stored
     * Activity with QiQuSdkManager as the second argument.
     */
    protected void zsyProtocol(){
        MidSdk.init(mainActive, QiQuSdkManager.getInstance());
    }

    /**
     * Every report on EVAL_ZSY_PROTOCOL starts initialization, and the result's contents are not
     * checked.
     */
    private final IMidApiHandler<MidResult> zsyProtocolOnAgreedHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            MidSdk.init(mainActive, QiQuSdkManager.getInstance());
        }
    };

    /**
     * Sends the stored Activity under "activity", which is null if addEval has not run.
     */
    public void review(){
        Map<String, Object> map = new HashMap<>();
        map.put("activity", mainActive);
        MidSdk.eval(EVAL_SHOW_REVIEW, map);
    }

    public void showUserInfo(){
        Map<String, Object> map = new HashMap<>();
        map.put("activity", mainActive);
        MidSdk.eval(EVAL_SHOW_USER_INFO, map);
    }

   /**
    * The url travels under the key "content".
    */
   public void showCS(String url){
       Map<String, Object> map = new HashMap<>();
       map.put("content", url);
       MidSdk.eval(EVAL_SHOW_CS, map);
   }

    /**
     * toTranslate must not be null. translateHandler reads exId back from the result JSON and
     * forwards it to Unity together with the translated text.
     */
    public void googleTranslate(QiQuTranslate toTranslate){
        Map<String, Object> map = new HashMap<>();
        map.put("text", toTranslate.text);
        map.put("lang", toTranslate.lang);
        map.put("exId", toTranslate.exId);
        MidSdk.eval(EVAL_GOOGLE_TRANSLATE, map);
    }

    public void qureyGood(){
        Map<String, Object> map = new HashMap<>();
        MidSdk.eval(EVAL_QUERY_GOOD, map);
    }

    protected void showProtocol(){
        Map<String, Object> map = new HashMap<>();
        map.put("activity", mainActive);
        MidSdk.eval(EVAL_SHOW_PROTOCOL, map);
    }

    protected void showServiceAgreement(){
        Map<String, Object> map = new HashMap<>();
        MidSdk.eval(EVAL_SHOW_SERVICE_AGREEMENT, map);
    }

    /**
     * On SUCCESS the grant is saved, so later requestPermission calls init directly without asking
     * again. On REFUSE the tips dialog gets this same handler, so the user's next answer loops
     * back here. Any other code shows the warning dialog and does not init.
     */
    private final QiQuRequestPermission.RequestPermissionHandler requestPermissionHandler = new QiQuRequestPermission.RequestPermissionHandler() {
        @Override
        public void onResult(int code) {
            if (code == QiQuRequestPermission.SUCCESS) {
                dump("MidSdk init");
                // commit() writes synchronously, so the flag is stored before init starts.
                mShared.edit().putBoolean("ms.request.permission", true).commit();
                MidSdk.init(mainActive, QiQuSdkManager.getInstance());
            } else if (code == QiQuRequestPermission.REFUSE) {//Alert Dialog对话框，询问是否需要重新申请
                getRequestPermission().showPermissionTips(PERMISSION_TIPS, this);
            } else {
                getRequestPermission().showPermissionWaringDialog();
            }
        }
    };

    /**
     * Chinese prompt shown after a refusal: it says storage access is needed for a good game
     * experience and asks whether to request the permission again.
     */
    private static final String PERMISSION_TIPS = "为了获得更好的游戏体验，我们需要获取你的储存访问权限，否则会影响到你的游戏体验，是否需要重新申请权限？";

    /**
     * mainActive must already be set, or getSharedPreferences throws a NullPointerException. This
     * method also assigns mShared, which the permission handler writes to.
     */
    private void requestPermission() {
        mShared = mainActive.getSharedPreferences("ms.xianjian.cache", Context.MODE_PRIVATE);
        if (mShared.getBoolean("ms.request.permission", false)) {
            MidSdk.init(mainActive, QiQuSdkManager.getInstance());
        } else {
            getRequestPermission().requestPermission(requestPermissionHandler);
        }
    }

    /**
     * Keeps the first instance; a later addEval with a different Activity does not replace it.
     */
    public QiQuRequestPermission getRequestPermission() {
        if (requestPermission == null) {
            requestPermission = new QiQuRequestPermission(mainActive);
        }
        return requestPermission;
    }

    public void bindAccount(){
        Map<String, Object> map = new HashMap<>();
        MidSdk.eval(EVAL_BIND_ACCOUNT, map);
    }

    /**
     * Expects a JSON object with a language field, so {"language":"en"} sends language=en. Null or
     * empty config does nothing, and bad JSON or a missing field is printed with nothing sent.
     */
    public void changeLanguage(String config){
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                String language = json.getString("language");
                Map<String, Object> map = new HashMap<>();
                map.put("language", language);
                MidSdk.eval(EVAL_CHANGE_LANGUAGE, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
