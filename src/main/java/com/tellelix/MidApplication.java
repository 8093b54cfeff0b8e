/*
 * Ties the Android Application lifecycle to MidApplicationApi. Each overridden callback first runs
 * the framework's own handling through super, then passes the same arguments to the matching
 * static MidApplicationApi method. A host app can declare this class as its Application instead of
 * calling MidSdk.Application from its own callbacks. The nested IMidApplication interface lists
 * the same six hooks with an onMid prefix for implementers such as SdkApplication.
 */
package com.tellelix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tellelix.api.MidApplicationApi;

public final class MidApplication extends Application {
    
    @Override
    public void onCreate() {
        super.onCreate();
        MidApplicationApi.onCreate(this);
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        MidApplicationApi.onTerminate();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MidApplicationApi.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Android calls attachBaseContext before onCreate, so MidApplicationApi receives the base
        // context before the Application instance.
        MidApplicationApi.attachBaseContext(base);
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MidApplicationApi.onLowMemory();
    }
    
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MidApplicationApi.onTrimMemory(level);
    }
    
    public interface IMidApplication {
        
        void onMidCreate(Application app);
        
        void onMidTerminate();
        
        void onMidConfigurationChanged(Configuration newConfig);
        
        void onMidAttachBaseContext(Context base);
        
        void onMidLowMemory();
        
        void onMidTrimMemory(int level);
    }
}
