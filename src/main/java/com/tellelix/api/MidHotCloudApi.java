/*
 * Sends cloud step and activation requests. step sends a terminal id at once. activation waits for
 * the config's isIdfa flag by polling on a timer, and registers anyway on the fifth tick. Step
 * results are discarded, while activation results are only logged. enterGame does nothing.
 */
package com.tellelix.api;

import com.tellelix.common.MidCountDownTimer;
import com.tellelix.config.MidConfig;
import com.tellelix.config.MidConfigBuilder;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;
import com.tellelix.request.IMidRequestHandler;

public final class MidHotCloudApi extends MidBaseApi {
	private static MidCountDownTimer countDownTimer;

	/**
	 * Static and shared by every activation wait, and nothing here resets it, so the fifth-tick
	 * fallback counts ticks from all waits together.
	 */
	private static int tickCount = 0;
	private static final MidCountDownTimer.TimerTickListener activationTimerTickListener = new MidCountDownTimer.TimerTickListener() {
		@Override
		public void onTick(long millisUntilFinished) {
			++tickCount;
			final MidConfig config = MidConfigBuilder.getBuilder().config();
			if(config == null){
				return;
			}
			// Example: with isIdfa false, ticks 1 to 4 only count, then tick 5 cancels the timer
			// and registers.
			if(config.isIdfa || tickCount >=5){
				if(countDownTimer != null){
					countDownTimer.cancel();
				}
				_activation();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onFinish() {
		}
	};

	/**
	 * Both outcomes of a step request are ignored.
	 */
	private static final IMidRequestHandler<MidResult> stepRequestHandler = new IMidRequestHandler<MidResult>() {
		@Override
		public void OnSuccess(MidResult result) {
		}
		@Override
		public void OnFail(Exception e) {
		}
	};

	 public static void step(int terminalId) {
	 	getFactory().getRequest("MidSdkCloudStep")
              .send(new Object[] { terminalId }, MidResult.class, stepRequestHandler);
	 }

	static void activation() {
		final MidConfig config = MidConfigApi.getMidConfig();
		if(config == null){
			return;
		}
		if(config.isIdfa){
			_activation();
		}else{
			// The new timer replaces the field, and the listener cancels whichever timer the field
			// holds when it fires.
			countDownTimer = new MidCountDownTimer(1000L, activationTimerTickListener);
			countDownTimer.start();
		}
	}

	private static void _activation() {
    	// Activation carries no arguments; null is passed as the parameter array.
    	getFactory().getRequest("MidHotCloudRegister").send(null,MidResult.class, activationRequestHandler);
	}

	private static final IMidRequestHandler<MidResult> activationRequestHandler = new IMidRequestHandler<MidResult>() {
		@Override
		public void OnSuccess(MidResult result) {
			MidLog.d("activation result:"+ result.ret +"," + result.msg);
		}
		@Override
		public void OnFail(Exception e) {
			e.printStackTrace();
			MidLog.d("activation http error:"+e.toString());
		}
	};

	public static final int EVENT_GAME_START_UP = 0;//游戏启动
	public static final int EVENT_LOGIN_BEG = 5;//开始登陆
	public static final int EVENT_LOGIN_END = 10;//登陆结束
	public static final int EVENT_TOKEN_BEG = 15;//开始验证
	public static final int EVENT_TOKEN_END = 25;//验证结束，进入游戏

	//进入游戏
	public static void enterGame(){

	}
}
