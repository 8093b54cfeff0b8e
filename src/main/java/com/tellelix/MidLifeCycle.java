/*
 * Connects one game Activity's lifecycle to QCPlatform and IronSource. onCreate keeps the Activity
 * so that onPause and onResume can hand it to both SDKs. Activity results go to QCPlatform.
 * Destroy and back press start the two exit paths, and the remaining callbacks do nothing.
 */
package com.tellelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;
import com.tellelix.common.IMidLifeCycle;
import com.privirix.qcsdk.abroad.QCPlatform;

public class MidLifeCycle implements IMidLifeCycle {
    
    private static final String TAG = "MidLifeCycle";
    /**
     * Set only in onCreate and read by onPause and onResume, so those two need onCreate to have
     * run first or they pass null to both SDKs.
     */
    private Activity activity;
    
    @Override
    public Context attachBaseContext(Context base) {
        // Returns the Context that QCPlatform produces for base, so the caller gets that object
        // rather than base itself.
        return QCPlatform.getInstance().attachBaseContext(base);
    }
    
    @Override
    public void onCreate(Context ctx, Bundle savedInstanceState) {
        // The cast throws ClassCastException when ctx is not an Activity, for example when an
        // Application context is passed.
        activity = (Activity) ctx;
    }
    
    @Override
    public void onStart() {
        
    }
    
    @Override
    public void onStop() {
        
    }
    
    @Override
    public void onPause() {
        QCPlatform.getInstance().onPause(activity);
        IronSource.onPause(activity);
    }
    
    @Override
    public void onResume() {
        QCPlatform.getInstance().onResume(activity);
        IronSource.onResume(activity);
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QCPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        
    }
    
    @Override
    public void onDestroy() {
        // Destroy ends QCPlatform through onExit, while a back press goes through MidSdk.Game.exit
        // to the api object's onExit instead.
        QCPlatform.getInstance().onExit();
        
    }
    
    @Override
    public void onRestart() {
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    
    }
    
    @Override
    public void onBackPressed() {
        // A back press does not finish the Activity here; it routes to MidSdk.Game.exit, which
        // calls onExit on the object from MidBaseApi.getApi().
        MidSdk.Game.exit();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        
    }
    
    @Override
    public void onAttachedToWindow() {
        
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        
    }
    
    @Override
    public void finish() {
        
    }
    
}
