/*
 * Gives game code one static entry point grouped into nested classes for application lifecycle,
 * activity lifecycle, game actions, forum, expiry switch, protocol, web view, configuration and
 * customer service. Most methods are a single call into a com.tellelix.api class, or into the
 * object returned by MidBaseApi.getApi(), and they return whatever that call returns. The
 * Application and LifeCycle groups take the same arguments as the Android callbacks, so a host
 * Application or Activity calls each one from its matching callback. The facade has no fields, so
 * every call looks up its target again.
 */
package com.tellelix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tellelix.api.MidApplicationApi;
import com.tellelix.api.MidBaseApi;
import com.tellelix.api.MidConfigApi;
import com.tellelix.api.MidEventApi;
import com.tellelix.api.MidLifeCycleApi;
import com.tellelix.api.MidLoginApi;
import com.tellelix.api.MidPayApi;
import com.tellelix.api.MidQueryPlayerApi;
import com.tellelix.api.MidRealNameApi;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.IMidHandler;
import com.tellelix.config.IMidCustomConfigReadable;
import com.tellelix.config.MidConfig;
import com.tellelix.cs.IMidCustomerService;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.forum.IMidForum;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.protocol.IMidProtocol;
import com.tellelix.protocol.MidProtocol;

import java.util.Map;

/**
 * Static entry facade. Each nested class groups calls by area and forwards them to the com.tellelix.api
 * classes without adding logic.
 */
public final class MidSdk {
    
    public static void init(Context context, IMidHandler handler) {
        // Hands the context and handler to MidBaseApi.init; the facade keeps no reference to
        // either.
        MidBaseApi.init(context, handler);
    }
    
    public static void addEval(String evalKey, IMidApiHandler<MidResult> handler) {
        // Registers handler under evalKey with the api object, so a later eval call with the same
        // key can run it.
        MidBaseApi.getApi().addEval(evalKey, handler);
    }
    
    public static boolean eval(String evalKey, Map<String, Object> params) {
        // Returns the boolean from executeEval for evalKey and params; how an unregistered key is
        // treated is up to the api object.
        return MidBaseApi.getApi().executeEval(evalKey, params);
    }
    
    /**
     * App生命周期停靠点
     */
    public final static class Application {
        
        public static void onCreate(android.app.Application app) {
            // MidApplication.onCreate forwards to this same MidApplicationApi method, so an app
            // that extends MidApplication and also calls this would forward the event twice.
            MidApplicationApi.onCreate(app);
        }
        
        public static void onTerminate() {
            MidApplicationApi.onTerminate();
        }
        
        public static void onConfigurationChanged(Configuration newConfig) {
            MidApplicationApi.onConfigurationChanged(newConfig);
        }
        
        public static void attachBaseContext(Context base) {
            MidApplicationApi.attachBaseContext(base);
        }
        
        public static void onLowMemory() {
            MidApplicationApi.onLowMemory();
        }
        
        public static void onTrimMemory(int level) {
            MidApplicationApi.onTrimMemory(level);
        }
    }
    
    /**
     * Activity生命周期停靠点
     */
    public final static class LifeCycle {
        
        public static Context attachBaseContext(Context base){
            // This is the only LifeCycle hook that returns a value: the Context from
            // MidLifeCycleApi, which the caller receives in place of base.
            return MidLifeCycleApi.attachBaseContext(base);
        }
        public static void onCreate(Context ctx, Bundle savedInstanceState) {
            MidLifeCycleApi.onCreate(ctx, savedInstanceState);
        }
        
        public static void onStart() {
            MidLifeCycleApi.onStart();
        }
        
        public static void onStop() {
            MidLifeCycleApi.onStop();
        }
        
        public static void onPause() {
            MidLifeCycleApi.onPause();
        }
        
        public static void onResume() {
            MidLifeCycleApi.onResume();
        }
        
        public static void onNewIntent(Intent intent) {
            MidLifeCycleApi.onNewIntent(intent);
        }
        
        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            MidLifeCycleApi.onActivityResult(requestCode, resultCode, data);
        }
        
        public static void onSaveInstanceState(Bundle outState) {
            MidLifeCycleApi.onSaveInstanceState(outState);
        }
        
        public static void onRestoreInstanceState(Bundle savedInstanceState) {
            MidLifeCycleApi.onRestoreInstanceState(savedInstanceState);
        }
        
        public static void onDestroy() {
            MidLifeCycleApi.onDestroy();
        }
        
        public static void onRestart() {
            MidLifeCycleApi.onRestart();
        }
        
        public static void onConfigurationChanged(Configuration newConfig) {
            MidLifeCycleApi.onConfigurationChanged(newConfig);
        }
        
        public static void onBackPressed() {
            MidLifeCycleApi.onBackPressed();
        }
        
        public static void onWindowFocusChanged(boolean hasFocus) {
            MidLifeCycleApi.onWindowFocusChanged(hasFocus);
        }
        
        public static void onAttachedToWindow() {
            MidLifeCycleApi.onAttachedToWindow();
        }
        
        public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            MidLifeCycleApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        
        public static void finish() {
            MidLifeCycleApi.finish();
        }
        
    }
    
    /**
     * 游戏行为锚点
     */
    public final static class Game {
        
        public static void step(int rank){
        
        }
        
        public static void login() {
            MidLoginApi.login();
        }
        
        public static void logout() {
            MidLoginApi.logout();
        }
        
        public static void pay(MidPayParams payParams) {
            MidPayApi.pay(payParams);
        }
        
        public static void event(MidEventParams eventParams) {
            // Events go through the instance from MidBaseApi.getEventApi(), while saveGameDevice
            // and the Expired switches use static MidEventApi methods.
            MidBaseApi.getEventApi().event(eventParams);
        }
        
        public static void saveGameDevice(int playerId, String queDao, String pay, String ext) {
            MidEventApi.saveGameDevice(playerId, queDao, pay, ext);
        }
        
        public static void exit() {
            // MidLifeCycle.onBackPressed calls this method, so a back press on the game Activity
            // runs the api object's onExit.
            MidBaseApi.getApi().onExit();
        }
        
        public static MidRealNameResult realNameInfo() {
            // Returns the MidRealNameResult from MidRealNameApi unchanged; realName below returns
            // nothing.
            return MidRealNameApi.realNameInfo();
        }
        
        public static void realName() {
            MidRealNameApi.realName();
        }
        
        public static void getPlayerNum(String userStrId, int playId, IMidApiHandler<MidResult> handler) {
            // Forwards the same arguments to MidQueryPlayerApi.userGunFu; the answer arrives
            // through handler rather than as a return value.
            MidQueryPlayerApi.userGunFu(userStrId, playId, handler);
        }
    
        public static String getPlatformId(){
            return MidLoginApi.getPlatformId();
        }
    }
    
    /**
     * 论坛
     */
    public final static class Forum {
        
        public static boolean exist() {
            // exist reports hasForum from the api object; obtain returns its getMidForum, and
            // create builds a forum for ctx through createForum.
            return MidBaseApi.getApi().hasForum();
        }
        
        public static IMidForum obtain() {
            return MidBaseApi.getApi().getMidForum();
        }
        
        public static IMidForum create(Context ctx) {
            return MidBaseApi.getApi().createForum(ctx);
        }
    }
    
    public final static class Expired {
        public static void on() {
            MidEventApi.expiredSwitchOn();
        }
        
        public static void off() {
            MidEventApi.expiredSwitchOff();
        }
    }
    
    public final static class Protocol {
        public static IMidProtocol create(Context ctx) {
            // Each call returns a new MidProtocol, with no MidBaseApi lookup.
            return new MidProtocol();
        }
    }
    
    public final static class WebView {
        public static IMidWebView create(Context ctx) {
            // There are two overloads, one taking a Context and one taking a ViewGroup container,
            // and both defer to MidBaseApi.createWebView.
            return MidBaseApi.createWebView(ctx);
        }
        
        public static IMidWebView create(ViewGroup container) {
            return MidBaseApi.createWebView(container);
        }
    }
    
    public final static class Config {
        public static void setAdsrc(String adsrc) {
            // The setters and getters forward to static MidConfigApi methods; this class holds no
            // configuration state of its own.
            MidConfigApi.setAdsrc(adsrc);
        }
        
        public static void setPartnerId(int pid) {
            MidConfigApi.setPartnerId(pid);
        }
        
        public static IMidCustomConfigReadable customConfigReader() {
            return MidConfigApi.getCustomConfigReader();
        }
        
        public static MidConfig midConfig() {
            return MidConfigApi.getMidConfig();
        }
    }
    
    public final static class Customer {
        public static boolean exist() {
            // As with Forum, both availability and the instance come from the object returned by
            // MidBaseApi.getApi().
            return MidBaseApi.getApi().hasCustomerService();
        }
        
        public static IMidCustomerService obtain() {
            return MidBaseApi.getApi().getCustomerService();
        }
    }
    
}
