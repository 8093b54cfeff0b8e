/*
 * Relays game analytics events to an optional extension class, and sends role and device data
 * through named requests from the shared factory. init or onCreate must run first, since each
 * reloads the extension into the event field. Until then the instance methods forward nothing to
 * it. Device saving waits for the config's isIdfa flag by polling on a timer, and sends anyway on
 * the fifth tick. Charge events are dropped while the expired flag is set and the expiry switch is
 * on.
 */
package com.tellelix.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tellelix.common.IMidEventApi;
import com.tellelix.common.MidCache;
import com.tellelix.common.MidCountDownTimer;
import com.tellelix.config.MidConfig;
import com.tellelix.config.MidConfigBuilder;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;
import com.tellelix.request.IMidRequestHandler;

public final class MidEventApi extends MidBaseApi implements IMidEventApi {
    /**
     * Shared by saveGameDevice and its tick listener: the listener cancels whatever timer this
     * field holds at the moment it sends.
     */
    private static MidCountDownTimer countDownTimer;
    /**
     * Gates both writing and reading of expired. While off, setExpired is ignored and isExpired
     * reports false, whatever expired holds.
     */
    private static boolean expiredSwitch = true;
    private static boolean expired;
    /**
     * Replaced by a new extension instance on every init or onCreate call. Null when the extension
     * class cannot be loaded.
     */
    private IMidEventApi event;

    /**
     * 保存用户游戏信息事件的处理
     * */
    private static final IMidRequestHandler<MidResult> saveUserInfoRequestHandler = new IMidRequestHandler<MidResult>() {
        // Save results, success or failure, are only logged and nothing is retried.
        @Override
        public void OnSuccess(MidResult result) {
            MidLog.d("saveUserGameInfo result:"+ result.ret +"," + result.msg);
        }
        @Override
        public void OnFail(Exception e) {
            MidLog.d("saveUserGameInfo http error:" + e.toString());
        }
    };

    public MidEventApi() {
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // Same lookup as init, so whichever of the two runs first makes the extension available.
        event = getExEvent();
        if(event != null){
            event.onCreate(context, savedInstanceState);
        }
    }

    @Override
    public void init(Context context) {
        event = getExEvent();
        if(event != null){
            event.init(context);
        }
    }

    private IMidEventApi getExEvent(){
        try {
            Class<?> channelClass = Class.forName("com.tellelix.MidEventExApi");
            return (IMidEventApi) channelClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            MidLog.d("Didn't find class \"" + "com.tellelix.MidEventExApi" + "\"");
        }
        return null;
    }

    public static void expiredSwitchOn(){
        expiredSwitch = true;
    }

    public static void expiredSwitchOff(){
        expiredSwitch = false;
    }

    public static void saveGameDevice(int partnerId, String playerId, String serverId, String uid){
        final MidConfig config = MidConfigApi.getMidConfig();
        if(config == null){
            return;
        }
        // Identifier already available, so the device record is sent at once without a timer.
        if(config.isIdfa){
            _saveGameDevice(partnerId, playerId, serverId, uid);
        }else{
            // The identifier is not ready yet, so sending waits on timer ticks. A timer still
            // waiting from an earlier call is cancelled first, as only this one can be cancelled later.
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            countDownTimer = new MidCountDownTimer(1000L,
                    new SaveGameDeviceTimerTickListener(partnerId, playerId, serverId, uid));
            countDownTimer.start();
        }
    }

    private static class SaveGameDeviceTimerTickListener implements MidCountDownTimer.TimerTickListener{
        private int tickCount = 0;
        private final int partnerId;
        private final String playerId;
        private final String serverId;
        private final String uid;
        SaveGameDeviceTimerTickListener(int partnerId, String playerId, String serverId, String uid){
            this.partnerId = partnerId;
            this.playerId = playerId;
            this.serverId = serverId;
            this.uid = uid;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each listener counts its own ticks, so every saveGameDevice call starts from zero.
            // Example: with isIdfa false, ticks 1 to 4 do nothing, then tick 5 cancels the timer
            // and sends.
            ++tickCount;
            final MidConfig config = MidConfigBuilder.getBuilder().config();
            if(config == null){
                return;
            }
            if(config.isIdfa || tickCount >=5){
                if(countDownTimer != null){
                    countDownTimer.cancel();
                }
                _saveGameDevice(partnerId, playerId, serverId, uid);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
        }
    }

    private static void _saveGameDevice(int partnerId, String playerId, String serverId, String uid){
        // The request receives uid, playerId, serverId, partnerId, an order that differs from this
        // method's parameter order.
        getFactory().getRequest("MidSaveUserGameDevice").send(new Object[] {uid, playerId, serverId, partnerId}, MidResult.class, saveUserInfoRequestHandler);
    }

    public static void setExpired(boolean expired) {
        // Example: after expiredSwitchOff, setExpired(true) leaves the stored value as it was.
        // Turning the switch on again brings back that earlier value.
        if(expiredSwitch){
            MidEventApi.expired = expired;
        }
    }

    private boolean isExpired() {
        return expiredSwitch && expired;
    }

    /**
     * 用户注册或登陆
     * @param method 注册或登陆方式
     * @param success 注册或登陆是否成功
     * */
    @Override
    public void register(String method, boolean success) {
        if(event != null){
            event.register(method, success);
        }
    }

    /**
     * 区分用户是否是新老用户
     * @param isNew 是否是新用户（true：新用户，false：老用户）
     * */
    @Override
    public void isNew(boolean isNew) {
        if(event != null){
            event.isNew(isNew);
        }
    }

    @Override
    public void onPause() {
        if(event != null){
            event.onPause();
        }
    }

    @Override
    public void onResume() {
        if(event != null){
            event.onResume();
        }
    }

    /**
     * 上报角色信息
     * @param params 角色信息对象
     * */
    @Override
    public void event(MidEventParams params) {
        // Events with a method name go only to the channel and the extension; they are neither
        // cached nor saved to the server.
        if(!TextUtils.isEmpty(params.method)){
            getApi().onEvent(params);
            if(event != null){
                event.event(params);
            }
            return;
        }
        // Only type 1 events replace the cached event info. Other events without a method are
        // still saved and forwarded.
        if(params.type == 1)
        {
            MidCache.setCache(MidCache.MID_EVENT_INFO, params);
        }

        //保存游戏数据
        getFactory()
                .getRequest("MidSaveUserGameInfo")
                .send(new Object[] { params.userId, params.roleId, params.serverId, params.serverName, params.roleName, params.roleLevel, params.roleVipLevel },
                        MidResult.class, saveUserInfoRequestHandler);
        // The channel and the extension hear the event after the save request has been issued.
        getApi().onEvent(params);
        if(event != null){
            event.event(params);
        }
    }

    /**
     * 充值开始
     * @param orderId 订单编号
     * @param productId 商品编号
     * @param amount 充值金额
     * @param bonus 赠送金额（无赠送则传0）
     * */
    @Override
    public void chargeBeg(String orderId, String productId, double amount, double bonus) {
        // Charge-start is dropped before the extension while expired is set and the switch is on;
        // charegeEnd below follows the same rule.
        if(isExpired()){
            return;
        }
        if(event != null){
            event.chargeBeg(orderId, productId, amount, bonus);
        }
    }

    /**
     * 充值成功
     * @param orderId 订单编号
     * */
    @Override
    public void charegeEnd(String orderId) {
        if(isExpired()){
            return;
        }
        if(event != null){
            event.charegeEnd(orderId);
        }
    }
}
