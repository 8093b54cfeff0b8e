package com.tellelix;

import android.app.Activity;
import android.content.Context;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidPopupBox;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;

import java.util.Map;

/**
 * 海外渠道: 通过 QCPlatform 接入
 */
public class MidChannelApi extends MidBaseChannelApi {

    public MidChannelApi() {
        setLifeCycle(new MidLifeCycle());
    }

    private static void answer(IMidApiHandler<MidResult> handler, int ret, String msg) {
        MidResult result = new MidResult();
        result.ret = ret;
        result.msg = msg;
        if (handler != null) {
            handler.onResult(result);
        }
    }

    @Override
    public void init(Context context) {
        QCPlatform.getInstance().init((Activity) context);
        answer(getInitApiHandler(), 0, "init success");
    }

    @Override
    public void onLogin() {
        answer(getLoginApiHandler(), -1, "login unavailable");
    }

    @Override
    public void onPay(MidOrderResult result) {
        answer(getPayApiHandler(), -1, "pay unavailable");
    }

    @Override
    public void onEvent(MidEventParams params) {
        MidLog.d("event: " + params.method);
    }

    @Override
    public void onLogout() {
        answer(getLogoutApiHandler(), -1, "logout unavailable");
    }

    /**
     * 退出确认框: 确定 ret 0, 取消 ret -1
     */
    @Override
    public void onExit() {
        MidPopupBox.showExit(getExitApiHandler());
    }

    @Override
    public boolean launchEval(String functionName, Map<String, Object> param) {
        if ("ms.event".equals(functionName)) {
            MidLog.d("ms.event: " + param.get("eventName"));
            return true;
        }
        return false;
    }
}
