package com.tellelix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.privirix.qcsdk.abroad.HttpCallback;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.delegate.FirebaseAnalyticsDelegate;
import com.privirix.qcsdk.abroad.delegate.ServiceChatDelegate;
import com.privirix.qcsdk.secure.Callback;
import com.privirix.qcsdk.secure.LoginEventDispatcher;
import com.privirix.qcsdk.secure.ReviewHolder;
import com.privirix.qcsdk.secure.SdkConfig;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;
import com.selvora.xianjian.share.MidShareDialog;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.common.MidPopupBox;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.forum.IMidForum;
import com.tellelix.log.MidLog;
import com.tellelix.protocol.IMidProtocolCallback;
import com.tellelix.protocol.IMidProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * 海外渠道: 通过 QCPlatform 接入
 */
public class MidChannelApi extends MidBaseChannelApi {

    public MidChannelApi() {
        setLifeCycle(new MidLifeCycle());
        LoginEventDispatcher.getInstance().setListener(new LoginEventDispatcher.Listener() {
            @Override
            public void onLoginSuccess(JSONObject result) {
                MidCache.putSharedString("login_type", result.optString("loginType"));
                queryGoods();
                answer(getLoginApiHandler(), 0, result.toString());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                answer(getLoginApiHandler(), -1, msg);
            }
        });
    }

    private static MidResult result(int ret, String msg) {
        MidResult result = new MidResult();
        result.ret = ret;
        result.msg = msg;
        return result;
    }

    private static void answer(IMidApiHandler<MidResult> handler, int ret, String msg) {
        if (handler != null) {
            handler.onResult(result(ret, msg));
        }
    }

    @Override
    public void init(Context context) {
        QCPlatform.getInstance().init((Activity) context);
        setMidForum(createForum(context));
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                eval("ms.ad", result(0, placement.getPlacementName()));
            }

            @Override
            public void onRewardedVideoAdClosed() {
                MidLog.d("rewarded video closed");
            }
        });
        answer(getInitApiHandler(), 0, "init success");
    }

    @Override
    public IMidForum createForum(Context context) {
        return new MidChannelForum(context);
    }

    @Override
    public void onLogin() {
        QCPlatform.getInstance().login();
    }

    @Override
    public void onPay(MidOrderResult result) {
        QCPlatform.getInstance().pay(result.payParams.productId, result.orderId, new Callback<Integer>() {
            @Override
            public void onResult(Integer code) {
                answer(getPayApiHandler(), code == 0 ? 0 : -1, code == 0 ? "paid" : "not paid");
            }
        });
    }

    /**
     * 查询商品价格 (ms.txt 的 sdk.products, 逗号分隔), 结果交给 ms.query.good.result
     */
    private void queryGoods() {
        String products = customConfigReader().readMS("sdk.products");
        if (products == null || products.trim().isEmpty()) {
            return;
        }
        QCPlatform.getInstance().queryProducts(Arrays.asList(products.trim().split("\\s*,\\s*")), new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject prices) {
                eval("ms.query.good.result", prices == null ? result(-1, "") : result(0, prices.toString()));
            }
        });
    }

    /**
     * 有 method 的事件记入渠道统计: 事件名为 method, extern 是 JSON 对象时其字段为参数; 角色事件不处理
     */
    @Override
    public void onEvent(MidEventParams params) {
        if (TextUtils.isEmpty(params.method)) {
            return;
        }
        JSONObject event;
        try {
            event = new JSONObject(params.extern);
        } catch (Exception e) {
            MidLog.d("event " + params.method + " extern is not JSON: " + params.extern);
            event = new JSONObject();
        }
        logEvent(params.method, event);
    }

    private static void logEvent(String name, JSONObject event) {
        try {
            event.put("def_event", name);
        } catch (JSONException e) {
            return;
        }
        FirebaseAnalyticsDelegate.getInstance().logEvent(ActivityUtil.getAppContext(), event);
    }

    @Override
    public void onLogout() {
        QCPlatform.getInstance().logout(new Callback<JSONObject>() {
            @Override
            public void onResult(final JSONObject answer) {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = SdkConfig.isSuccess(answer);
                        answer(getLogoutApiHandler(), ok ? 0 : -1, SdkConfig.messageOf(answer));
                    }
                });
            }
        });
    }

    /**
     * 退出确认框: 确定 ret 0, 取消 ret -1
     */
    @Override
    public void onExit() {
        MidPopupBox.showExit(getExitApiHandler());
    }

    /**
     * 隐私协议: 已同意时直接回调, 否则弹出同意框
     */
    private void showProtocol(Activity activity) {
        IMidProtocol protocol = MidSdk.Protocol.create(activity);
        protocol.setCallback(new IMidProtocolCallback() {
            @Override
            public void onAgree() {
                MidLog.d("protocol agreed");
            }

            @Override
            public void onDisagree() {
                MidLog.d("protocol not agreed");
            }
        });
        protocol.hasAgreeProtocol(activity);
    }

    /**
     * 分享面板: 选 Facebook 时分享图片, 结果 (分享方式) 交给 ms.share.result; 关闭面板不分享
     */
    private void share(String imgPath) {
        final Activity activity = ActivityUtil.getCurrentActivity();
        final Bitmap image = imgPath == null ? null : BitmapFactory.decodeFile(imgPath);
        if (activity == null || image == null) {
            MidLog.d("share: no picture at " + imgPath);
            return;
        }
        new MidShareDialog(activity, image, new MidShareDialog.ShareListener() {
            @Override
            public void onShare(int shareType) {
                if (shareType == MidShareDialog.SHARE_FACEBOOK) {
                    ShareDialog.show(activity, new SharePhotoContent.Builder()
                            .addPhoto(new SharePhoto.Builder().setBitmap(image).build()).build());
                }
                eval("ms.share.result", result(0, String.valueOf(shareType)));
            }

            @Override
            public void onClose() {
            }
        }).show();
    }

    /**
     * 翻译: 结果 (译文与 exId) 交给 ms.google.translate; 失败时 ret 为错误码, 译文为空
     */
    private void translate(String text, String lang, final String exId) {
        SdkConfig.translate(text, lang, new HttpCallback() {
            @Override
            public void onSuccess(String translated) {
                answerTranslate(0, translated, exId);
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                answerTranslate(code, "", exId);
            }
        });
    }

    private void answerTranslate(int ret, String text, String exId) {
        try {
            eval("ms.google.translate", result(ret, new JSONObject().put("text", text).put("exId", exId).toString()));
        } catch (JSONException e) {
            MidLog.d("translate answer: " + e);
        }
    }

    /**
     * 激励视频: 看完的广告位交给 ms.ad; 没有广告位时没有广告, 回 ""
     */
    private void showRewardedVideo(String playerId, String placement) {
        if (TextUtils.isEmpty(placement)) {
            eval("ms.ad", result(0, ""));
            return;
        }
        IronSource.setUserId(playerId);
        IronSource.showRewardedVideo(placement);
    }

    @Override
    public boolean launchEval(String functionName, Map<String, Object> param) {
        switch (functionName) {
            case "ms.event":
                logEvent((String) param.get("eventName"), new JSONObject());
                return true;
            case "ms.query.good":
                queryGoods();
                return true;
            case "ms.bind.account":
                QCPlatform.getInstance().bindAccount();
                return true;
            case "ms.show.protocol":
                showProtocol((Activity) param.get("activity"));
                return true;
            case "ms.show.service.agreement":
                QCPlatform.getInstance().showServiceAgreement();
                return true;
            case "ms.show.userinfo":
                QCPlatform.getInstance().showAccountCenter();
                return true;
            case "ms.share":
                share((String) param.get("imgPath"));
                return true;
            case "ms.google.translate":
                translate((String) param.get("text"), (String) param.get("lang"), (String) param.get("exId"));
                return true;
            case "ms.eval.zsy.show.servicer":
            case "ms.show.cs":
                ServiceChatDelegate.getInstance().show(ActivityUtil.getCurrentActivity(), new JSONObject(param));
                return true;
            case "ms.show.review":
                new ReviewHolder((Activity) param.get("activity")).requestReview();
                return true;
            case "ms.change.language":
                AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), (String) param.get("language"));
                return true;
            case "ms.ad":
                showRewardedVideo((String) param.get("playerId"), (String) param.get("placementID"));
                return true;
            default:
                return false;
        }
    }
}
