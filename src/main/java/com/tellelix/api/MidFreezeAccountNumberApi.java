/*
 * Asks the server on a timer whether the signed-in account is frozen. A single shared object
 * serves as both the tick listener and the request handler. start replaces any running timer and
 * stores the uid and exit handler that the checks use. cancel stops the timer, which happens on
 * logout and on a frozen reply.
 */
package com.tellelix.api;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCountDownTimer;
import com.tellelix.common.MidPopupBox;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

public class MidFreezeAccountNumberApi extends MidBaseApi implements MidCountDownTimer.TimerTickListener, IMidRequestHandler<MidResult> {
    private static final int COUNT_DOWN_INTERVAL = 180000;
    private static final MidFreezeAccountNumberApi listenerHandler = new MidFreezeAccountNumberApi();
    private static MidCountDownTimer countDownTimer;
    private static String uid;
    private static IMidApiHandler<MidResult> exitApiHandler;

    public static void start(String uid, IMidApiHandler<MidResult> exitApiHandler){
        // Cancelling first keeps just one timer sending checks at a time.
        cancel();
        MidFreezeAccountNumberApi.uid = uid;
        MidFreezeAccountNumberApi.exitApiHandler = exitApiHandler;
        countDownTimer = new MidCountDownTimer(COUNT_DOWN_INTERVAL, listenerHandler);
        countDownTimer.start();
    }

    public static void cancel(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Each tick sends one check with the stored uid. Replies arrive in OnSuccess, because
        // listenerHandler is passed as the handler.
        getFactory().getRequest("MidFreezeAccount").send(new String[] { uid }, MidResult.class, listenerHandler);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void OnSuccess(MidResult result) {
        // -1803: 账号已被冻结, -554: 当前接口请求异常
        if (result.ret == -1803) {
            // A frozen account stops further checks before the forced-exit popup, which reports
            // through the stored exit handler. Other codes and any failure are ignored.
            cancel();
            MidPopupBox.showForceExit("您的账号异常，请联系游戏客服。", exitApiHandler);
        }else if (result.ret == -554) {
            MidPopupBox.showMessageBox("警告", result.msg);
        }
    }

    @Override
    public void OnFail(Exception e) {

    }
}
