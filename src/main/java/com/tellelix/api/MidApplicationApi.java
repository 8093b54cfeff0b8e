/*
 * Forwards Android application lifecycle callbacks to up to two optional IMidApplication
 * delegates, each created from a class name. attachBaseContext must run first, because it is the
 * only place that fills the two static delegate fields. Until it runs, every forwarding method
 * finds both fields null and does nothing. onCreate also sets up logging, the cache and the config
 * builder before the delegates get their create call. Each callback reaches the CP delegate before
 * the SDK delegate.
 */
package com.tellelix.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tellelix.MidApplication;
import com.tellelix.common.MidCache;
import com.tellelix.config.MidConfigBuilder;
import com.tellelix.log.MidLog;

public class MidApplicationApi{
    private static MidApplication.IMidApplication mCpApplication ;
    private static MidApplication.IMidApplication mSdkApplication ;

    public static void onCreate(Application application) {
        // Shared services are set up before either delegate's onMidCreate, so both delegates find
        // logging, cache and config ready.
        init(application);
        if(mCpApplication != null){
            mCpApplication.onMidCreate(application);
        }
        if(mSdkApplication != null){
            mSdkApplication.onMidCreate(application);
        }
    }

    private static void init(Context context) {
        MidLog.init(context);
        MidCache.init(context);
        MidConfigBuilder configBuilder = MidConfigBuilder.getBuilder();
        configBuilder.initMetaDataReader(context);
        configBuilder.readAndroidInfo(context);
        configBuilder.readMSConfig(context);
    }

    public static void onTerminate() {
        if(mCpApplication != null){
            mCpApplication.onMidTerminate();
        }
        if(mSdkApplication != null){
            mSdkApplication.onMidTerminate();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if(mCpApplication != null){
            mCpApplication.onMidConfigurationChanged(newConfig);
        }
        if(mSdkApplication != null){
            mSdkApplication.onMidConfigurationChanged(newConfig);
        }
    }

    public static void attachBaseContext(Context context) {
        mCpApplication = getApplication("com.tellelix.CpApplication");
        if(mCpApplication != null){
            mCpApplication.onMidAttachBaseContext(context);
        }

        // The SDK delegate is looked up under two class names. The second is tried only when the
        // first yields null, so at most one of them is used.
        mSdkApplication = getApplication("com.tellelix.SdkApplication");
        if(mSdkApplication == null){
            mSdkApplication = getApplication("com.tellelix.sdk.MidSdkApplication");
        }

        if(mSdkApplication != null){
            mSdkApplication.onMidAttachBaseContext(context);
        }
    }

    public static void onLowMemory() {
        if(mCpApplication != null){
            mCpApplication.onMidLowMemory();
        }
        if(mSdkApplication != null){
            mSdkApplication.onMidLowMemory();
        }
    }

    public static void onTrimMemory(int level) {
        if(mCpApplication != null){
            mCpApplication.onMidTrimMemory(level);
        }
        if(mSdkApplication != null){
            mSdkApplication.onMidTrimMemory(level);
        }
    }

    /**
     * Returns a new instance of the named class, or null in these cases: the class is absent, it
     * cannot be instantiated, or it is not an IMidApplication. A failed cast is caught here too,
     * since the catch takes any Exception, and each failure prints its stack trace.
     */
    private static MidApplication.IMidApplication getApplication(String cl){
        try {
            Class<?> channelClass = Class.forName(cl);
            return (MidApplication.IMidApplication) channelClass.newInstance();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
