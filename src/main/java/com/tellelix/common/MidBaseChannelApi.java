/*
 * Base class for a channel integration: subclasses implement init, login, pay, event, logout and
 * exit, and may override hooks that return fixed defaults. It keeps one result handler per
 * operation, set and read through final accessors, plus optional lifecycle, customer-service and
 * forum objects. Named functions run through executeEval, which tries the subclass's launchEval
 * first and then an IMidEval class found by reflection and cached per name. Results for named
 * functions reach handlers registered with addEval through eval. Configuration is read from
 * MidConfigBuilder, and real-name info is stored in MidCache.
 */
package com.tellelix.common;

import android.content.Context;
import android.text.TextUtils;

import com.tellelix.api.MidPayApi;
import com.tellelix.config.IMidCustomConfigReadable;
import com.tellelix.config.MidConfig;
import com.tellelix.config.MidConfigBuilder;
import com.tellelix.cs.IMidCustomerService;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.forum.IMidForum;
import com.tellelix.log.MidLog;

import java.util.HashMap;
import java.util.Map;

public abstract class MidBaseChannelApi {
    /**
     * 初始化跟回调
     */
    private IMidApiHandler<MidResult> mInitApiHandler;
    /**
     * 登录跟回调
     */
    private IMidApiHandler<MidResult> mLoginApiHandler;
    /**
     * 登出跟回调
     */
    private IMidApiHandler<MidResult> mLogoutApiHandler;
    /**
     * 支付跟回调
     */
    private IMidApiHandler<MidResult> mPayApiHandler;
    /**
     * 退出跟回调
     */
    private IMidApiHandler<MidResult> mExitApiHandler;

    /**
     * 实名认证跟回调
     */
    private IMidApiHandler<MidRealNameResult> mRealNameApiHandler;

    private IMidLifeCycle lifeCycle = null;

    private IMidCustomerService customerService;

    private IMidForum midForum = null;

    /**
     * Handlers keyed by function name; addEval replaces any earlier handler for the same name, and
     * eval delivers to it.
     */
    private final Map<String, IMidApiHandler<MidResult>> evalHandler = new HashMap<>();

    /**
     * IMidEval instances by function name, filled only by obtainEval, so every stored value is
     * non-null.
     */
    private final Map<String, IMidEval> evalAdapter = new HashMap<>();

    public abstract void init(Context context);

    /**
     * Maps func to the class com.tellelix.eval.<func>. Only successes are cached, so a missing class is
     * searched for again on every call.
     */
    private IMidEval obtainEval(String func) {
        String className = "com.tellelix.eval." + func;
        IMidEval temp = getMidEvalApi(className);
        if (temp != null) {
            evalAdapter.put(func, temp);
        }
        return temp;
    }

    /**
     * The class needs a public no-argument constructor. Instantiation or access failures are
     * printed and a missing class is logged at debug level, both giving null. A class that does
     * not extend IMidEval fails the cast with an uncaught ClassCastException.
     */
    private static IMidEval getMidEvalApi(String className) {
        try {
            Class<?> classType = Class.forName(className);
            return (IMidEval) classType.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            MidLog.d("Didn't find class \"" + className + "\"");
        }
        return null;
    }

    public final void setInitApiHandler(IMidApiHandler<MidResult> handler) {
        mInitApiHandler = handler;
    }

    public final IMidApiHandler<MidResult> getInitApiHandler() {
        return mInitApiHandler;
    }

    public final void setLoginApiHandler(IMidApiHandler<MidResult> handler) {
        mLoginApiHandler = handler;
    }

    public final IMidApiHandler<MidResult> getLoginApiHandler() {
        return mLoginApiHandler;
    }

    public final void setLogoutApiHandler(IMidApiHandler<MidResult> handler) {
        mLogoutApiHandler = handler;
    }

    public final IMidApiHandler<MidResult> getLogoutApiHandler() {
        return mLogoutApiHandler;
    }

    public final void setPayApiHandler(IMidApiHandler<MidResult> handler) {
        mPayApiHandler = handler;
    }

    public final IMidApiHandler<MidResult> getPayApiHandler() {
        return mPayApiHandler;
    }

    public final void setExitApiHandler(IMidApiHandler<MidResult> handler) {
        mExitApiHandler = handler;
    }

    public final IMidApiHandler<MidResult> getExitApiHandler() {
        return mExitApiHandler;
    }

    public final void setRealNameApiHandler(IMidApiHandler<MidRealNameResult> handler) {
        mRealNameApiHandler = handler;
    }

    public final IMidApiHandler<MidRealNameResult> getRealNameApiHandler() {
        return mRealNameApiHandler;
    }

    public final IMidLifeCycle getLifeCycle() {
        return lifeCycle;
    }

    public final void setLifeCycle(IMidLifeCycle lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public final IMidCustomerService getCustomerService() {
        return customerService;
    }

    public final void setCustomerService(IMidCustomerService customerService) {
        this.customerService = customerService;
    }

    public final boolean hasCustomerService() {
        return customerService != null;
    }

    public final boolean hasForum() {
        // Both a forum object and a non-empty forum entry in MidConfig are required; a set forum
        // with an empty config entry still reports false.
        return midForum != null && !TextUtils.isEmpty(getMidConfig().forum);
    }

    public IMidForum createForum(Context context) {
        return null;
    }

    public final IMidForum getMidForum() {
        return midForum;
    }

    public final void setMidForum(IMidForum midForum) {
        this.midForum = midForum;
    }

    public boolean isRecharge(MidPayParams params) {
        return true;
    }

    public void isNew(boolean isNew) {

    }

    public abstract void onLogin();

    public void onRealName() {
        // Without a handler the call does nothing; with one, the default reports an empty
        // MidRealNameResult.
        if (mRealNameApiHandler != null) {
            getRealNameApiHandler().onResult(new MidRealNameResult());
        }
    }

    public abstract void onPay(MidOrderResult result);

    public abstract void onEvent(MidEventParams params);

    public boolean onInterceptInit(Context context, IMidHandler handler) {
        return false;
    }

    public abstract void onLogout();

    public boolean onConfirmExit() {
        return false;
    }

    public abstract void onExit();

    public Map<String, Object> onOrder() {
        return null;
    }

    /**
     * The default returns true without ever calling handler; subclasses override it to take part
     * in token handling.
     */
    public boolean onToken(MidLoginResult result, IMidApiHandler<MidLoginResult> handler) {
        return true;
    }

    public final void addEval(String func, IMidApiHandler<MidResult> handler) {
        evalHandler.put(func, handler);
    }

    public final void eval(String func, MidResult result) {
        // A function with no registered handler, or one mapped to null, drops the result without
        // notice.
        if (evalHandler.containsKey(func)) {
            IMidApiHandler<MidResult> handler = evalHandler.get(func);
            if (handler != null) {
                handler.onResult(result);
            }
        }
    }

    public boolean launchEval(String functionName, Map<String, Object> param) {
        return false;
    }

    public final boolean executeEval(String functionName, Map<String, Object> param) {
        // A launchEval override that returns true takes precedence and skips the reflected lookup
        // entirely.
        if (launchEval(functionName, param)) {
            return true;
        }
        IMidEval eval;
        if (evalAdapter.containsKey(functionName)) {
            eval = evalAdapter.get(functionName);
        } else {
            eval = obtainEval(functionName);
        }
        // An unknown function returns false, the same answer as a handler that reports the call
        // unhandled.
        if (eval != null) {
            return eval.onEval(param);
        }
        return false;
    }

    public String getPlatformId() {
        // The default is a fixed id; subclasses override it to report their own.
        return "79sdk";
    }

    public void _init(Context context) {

    }

    @Deprecated
    public final String getConfig(String key) {
        return customConfigReader().readMS(key);
    }

    public final IMidCustomConfigReadable customConfigReader() {
        return MidConfigBuilder.getBuilder();
    }

    public final MidConfig getMidConfig() {
        return MidConfigBuilder.getBuilder().config();
    }

    public void configInit() {

    }

    public final void generateOrder() {
        MidPayApi.generateOrder();
    }

    public final void setRealNameInfo(MidRealNameResult info) {
        // Stored only in MidCache's in-memory map, not in SharedPreferences, so it lasts only as
        // long as the process.
        MidCache.setCache(MidCache.MID_REAL_NAME_INFO_KEY, info);
    }
}
