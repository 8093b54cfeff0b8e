/*
 * Implements the IMidApplication hooks for QCPlatform. On create it stores the Application, calls
 * QCPlatform.onAppCreate and registers an activity-lifecycle listener, and on terminate it removes
 * that listener. The listener acts only when an activity resumes: it puts HostActivity screens
 * from net.aihelp.ui into full-screen mode and adjusts them for the display cutout. The other
 * hooks are empty.
 */
package com.tellelix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.util.ActivityUtil;

import net.aihelp.ui.HostActivity;

public class SdkApplication implements MidApplication.IMidApplication {
    
    /**
     * Null until onMidCreate runs; onMidTerminate dereferences it, so calling onMidTerminate first
     * throws NullPointerException.
     */
    Application                   mApplication;
    private ActivityLifecycleHandler mMyLifecycleHandler;
    
    @Override
    public void onMidCreate(Application application) {
        
        mApplication = application;
        // The same instance is kept in a field because onMidTerminate must unregister this exact
        // object; passing a different one would leave this listener registered.
        mMyLifecycleHandler = new ActivityLifecycleHandler();
        // QCPlatform.onAppCreate runs before the listener is registered, so it sees the
        // Application before any activity callback can reach the listener.
        QCPlatform.getInstance().onAppCreate(mApplication);
        mApplication.registerActivityLifecycleCallbacks(mMyLifecycleHandler);
    }
    
    @Override
    public void onMidTerminate() {
        mApplication.unregisterActivityLifecycleCallbacks(mMyLifecycleHandler);
    }
    
    @Override
    public void onMidAttachBaseContext(Context base) {
        
    }
    
    @Override
    public void onMidConfigurationChanged(Configuration newConfig) {
        
    }
    
    @Override
    public void onMidLowMemory() {
        
    }
    
    @Override
    public void onMidTrimMemory(int level) {
        
    }
    
    public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
        
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        
        }
        
        @Override
        public void onActivityDestroyed(Activity activity) {
        
        }
        
        @Override
        public void onActivityPaused(Activity activity) {
        
        }
        
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        
        }
        
        @Override
        public void onActivityStarted(Activity activity) {
        
        }
        
        @Override
        public void onActivityStopped(Activity activity) {
        
        }
        
        @Override
        public void onActivityResumed(Activity activity) {
            // This runs on every resume, not only the first, so the full-screen and cutout
            // settings are applied again each time a HostActivity comes back to the foreground;
            // other activities are untouched.
            if (activity instanceof HostActivity) {
                ActivityUtil.fullScreenMode(activity);
                ActivityUtil.adjustCutout(activity);
            }
        }
    }
    
}
