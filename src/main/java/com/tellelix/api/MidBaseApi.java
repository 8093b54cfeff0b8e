/*
 * Central static entry point: it finds a channel implementation by class name, wires shared result
 * handlers into it and runs SDK initialisation. init must come first, since it stores the caller's
 * IMidHandler, which all three handlers report to. The handlers route init, logout and exit
 * results back through getHandler. initHandler also passes the channel to the login, pay and
 * real-name APIs. getMidApi gives a separate SDK channel, set up on its own when the primary
 * channel is a different class.
 */
package com.tellelix.api;

import android.content.Context;
import android.view.ViewGroup;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.IMidEventApi;
import com.tellelix.common.IMidHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.config.MidConfig;
import com.tellelix.config.MidConfigBuilder;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;
import com.tellelix.request.MidAbstractRequestFactory;
import com.tellelix.request.MidRequestFactoryProducer;

public abstract class MidBaseApi {
	private static final String REQUEST_FACTORY_PKG_TAG = "com.tellelix.request.factory";
	private static boolean isInit = false;
	private static MidBaseChannelApi api;
	private static MidBaseChannelApi midApi;
	private static IMidEventApi eventApi;
	private static MidAbstractRequestFactory requestFactory;
	private static IMidHandler handler;
	/**
	 * 初始化行为
	 */
	private static final IMidApiHandler<MidResult> initHandler = new IMidApiHandler<MidResult>() {
		@Override
		public void onResult(MidResult result) {
			// isInit becomes true only on ret 0, yet the outer handler hears every init result,
			// success or not.
			if(result.ret == 0){
				isInit = true;
			}
			getHandler().onInit(result);
		}
	};
	/**
	 * 注销行为
	 */
	private static final IMidApiHandler<MidResult> logoutAHandler = new IMidApiHandler<MidResult>() {
		@Override
		public void onResult(MidResult result) {
			// Non-zero logout results never reach the outer handler. On success the freeze-check
			// timer is cancelled before onLogout.
			if(result.ret == 0){
				MidFreezeAccountNumberApi.cancel();
				getHandler().onLogout(result);
			}
		}
	};
	/**
	 * 退出行为
	 */
	private static final IMidApiHandler<MidResult> exitHandler = new IMidApiHandler<MidResult>() {
		@Override
		public void onResult(MidResult result) {
			if(result.ret == 0){
				MidLog.d("exit: exitHandler");
				// When onConfirmExit returns true, the channel handles the exit itself and onExit
				// is not called here. A failed exit always reaches the outer handler.
				if (!getApi().onConfirmExit()) {
					getHandler().onExit(result);
				}
			}else{
				getHandler().onExit(result);
			}
		}
	};

	/**
	 * Synchronized, so concurrent first calls do not create two channel instances. The second
	 * class name is tried only when the first returns null.
	 */
	public static synchronized MidBaseChannelApi getApi() {
		if (api == null) {
			api = getMidChannelApi("com.tellelix.MidChannelApi");
			if (api == null) {
				api = getMidChannelApi("com.tellelix.sdk.MidSdkApi");
			}
		}
		return api;
	}

	public static MidBaseChannelApi getMidApi(){
		if (midApi != null){
			return midApi;
		}

		// A primary channel that already is the SDK class is reused, so it is not created and
		// initialised twice.
		if ("com.tellelix.sdk.MidSdkApi".equals(api.getClass().getName())){
			midApi = api;
			return midApi;
		}

		midApi = getMidChannelApi("com.tellelix.sdk.MidSdkApi");
		if (midApi != null){
			MidConfig config = MidConfigApi.getMidConfig();
			// The separately loaded SDK channel is initialised and wired only when a config with a
			// context exists. Otherwise it is returned as created.
			if (config != null && config.context != null){
				midApi._init(config.context);
				initHandler(midApi);
			}
		}else {
			// When the SDK class cannot be loaded, the primary channel is used in its place.
			midApi = api;
		}
		return midApi;
	}

	public static IMidEventApi getEventApi() {
		if(eventApi == null){
			eventApi = new MidEventApi();
		}
		return eventApi;
	}

	static MidAbstractRequestFactory getFactory() {
		if (requestFactory == null) {
			requestFactory = MidRequestFactoryProducer
					.getFactory(REQUEST_FACTORY_PKG_TAG);
		}
		return requestFactory;
	}

	public static IMidHandler getHandler(){
		return handler;
	}

	public static IMidWebView createWebView(Context context){
		return new MidWebView(context);
	}

	public static IMidWebView createWebView(ViewGroup parent){
		return new MidWebView(parent);
	}

	public static void init(final Context context, final IMidHandler handler) {
		// With no channel found, the failure goes straight to the given handler and the stored
		// handler stays unchanged.
		if(getApi() == null){
			MidResult result = new MidResult();
			result.ret = -1;
			result.msg = "Didn't find channel api";
			handler.onInit(result);
			return;
		}
		// Stored before the channel handlers are installed, because those handlers call getHandler
		// when results arrive.
		MidBaseApi.handler = handler;
		initHandler(api);
		// A channel that returns true takes over and _init is skipped here; onInit runs the same
		// steps when called.
		if (getApi().onInterceptInit(context, handler)) {
			return;
		}
		_init(context);
	}

	public static void onInit(Context context){
		_init(context);
	}

	public static boolean isIsInit(){
		return isInit;
	}

	private static void _init(Context context){
		getEventApi().init(context);

		// init config
		MidConfigBuilder configBuilder = MidConfigBuilder.getBuilder();
		configBuilder.initOaidReader(context);
		configBuilder.readIdfa(context);
		configBuilder.readUdid();
		configBuilder.readMac(context);
		configBuilder.readCarrier(context);
		configBuilder.readAndroidId(context);

		// Device identifiers are read into the config builder before the channel's own init runs.
		api.init(context);
	}

	private static void initHandler(MidBaseChannelApi channelApi) {
		MidLog.d("api init handler");
		channelApi.setInitApiHandler(initHandler);
		channelApi.setLogoutApiHandler(logoutAHandler);
		channelApi.setExitApiHandler(exitHandler);
		MidLoginApi.init(channelApi);
		MidPayApi.init(channelApi);
		MidRealNameApi.init(channelApi);
	}

	/**
	 * Only reflection failures are caught. A loaded class that is not a MidBaseChannelApi throws
	 * ClassCastException to the caller.
	 */
	private static MidBaseChannelApi getMidChannelApi(String cl) {
		try {
			Class<?> channelClass = Class.forName(cl);
			return (MidBaseChannelApi) channelClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			MidLog.d("Didn't find class \"" + cl + "\"");
		}
		return null;
	}
}
