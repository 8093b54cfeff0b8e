/*
 * Runs login in two stages. The channel reports its own login to apiLoginHandler, which init
 * registers, and on success the result's msg is sent to the "MidToken" request. The token reply
 * goes to the channel's onToken, and onTokenHandler completes it by merging cached real-name data
 * and calling getHandler().onLogin. A failure at either stage is reported through the same onLogin
 * callback.
 */
package com.tellelix.api;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;
import com.tellelix.request.IMidRequestHandler;

public final class MidLoginApi extends MidBaseApi {

    private static final IMidApiHandler<MidResult> apiLoginHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            // ret 0 means the channel login succeeded and msg is the value forwarded to the token
            // request; otherwise ret and msg are copied as is, so ret 2 reaches onLogin as ret 2.
            if (result.ret == 0) {
                getToken(result.msg);
            } else {
                MidLoginResult loginResult = new MidLoginResult();
                loginResult.ret = result.ret;
                loginResult.msg = result.msg;
                getHandler().onLogin(loginResult);
            }
        }
    };

    public static void init(MidBaseChannelApi api) {
        api.setLoginApiHandler(apiLoginHandler);
    }

    private static void getToken(final String msg) {
        getFactory().getRequest("MidToken")
                .sendL(new String[]{msg}, MidLoginResult.class, httpTokenHandler);
    }

    private static final IMidRequestHandler<MidLoginResult> httpTokenHandler = new IMidRequestHandler<MidLoginResult>() {
        @Override
        public void OnSuccess(MidLoginResult result) {
            // When onToken returns true the login completes here at once; when it returns false,
            // onTokenHandler has been handed to the channel to call later.
            if (getApi().onToken(result, onTokenHandler)) {
                onTokenHandler.onResult(result);
            }
        }

        @Override
        public void OnFail(Exception e) {
            e.printStackTrace();
            MidLog.d(e.toString());
            MidLoginResult midResult = new MidLoginResult();
            // Every token request failure becomes ret -1 with a fixed message, whatever the
            // exception was.
            midResult.ret = -1;
            midResult.msg = "获取token失败";
            getHandler().onLogin(midResult);
        }
    };

    private static final IMidApiHandler<MidLoginResult> onTokenHandler = new IMidApiHandler<MidLoginResult>() {

        @Override
        public void onResult(MidLoginResult result) {
            // A null result ends the flow without any onLogin call.
            if (result == null)
                return;
            // Cached real-name data, when present, overrides the age and hasIdAuth values in the
            // token reply.
            MidRealNameResult info = MidCache.getCache(MidCache.MID_REAL_NAME_INFO_KEY, MidRealNameResult.class);
            if (info != null) {
                result.age = info.age;
                result.hasIdAuth = info.hasIdAuth;
            }
            // The channel receives newUser, while the event API receives the separate isNew field.
            getApi().isNew(result.newUser);
            getEventApi().isNew(result.isNew);
            getHandler().onLogin(result);
        }
    };

    public static String getPlatformId() {
        return getApi().getPlatformId();
    }

    /**
     * Both login and logout do nothing until isIsInit() is true.
     */
    public static void login() {
        if (isIsInit())
            getApi().onLogin();
    }

    public static void logout() {
        if (isIsInit())
            getApi().onLogout();
    }
}
