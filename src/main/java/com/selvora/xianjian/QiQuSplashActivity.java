/*
 * Shows a splash through a QiQuSplash instance as soon as the activity is created, with the window
 * first switched to full-screen immersive mode. When the splash reports its end through onEnd,
 * splashEnd starts QiQuActivity and finishes this activity. onResume also calls splashEnd on every
 * resume after the first, so coming back to this screen moves straight on. Permission results are
 * passed to a QiQuRequestPermission helper when one exists.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class QiQuSplashActivity extends Activity{
    private Context mContext;
    private QiQuRequestPermission mRequestPermission;
    /**
     * Stays true until the first onResume, which follows onCreate and only clears it; any later
     * resume, such as returning from another screen, ends the splash.
     */
    private boolean isFirst = true;

    /**
     * Routes the splash's end callback to splashEnd and answers false to isRemoveSplashView.
     */
    private final QiQuSplash mSplash = new QiQuSplash()
    {
        @Override
        void onEnd() {
            splashEnd();
        }
        @Override
        boolean isRemoveSplashView(){
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before mSplash.show so the window attributes are already in place when the splash
        // appears.
        fullScreen();
        mContext = this;
        mSplash.show(this);
    }
    /**
     * finish() after startActivity takes the splash off the back stack, so Back from QiQuActivity
     * does not return here.
     */
    private void splashEnd() {
        Intent intent = new Intent(mContext, QiQuActivity.class);
        startActivity(intent);
        finish();
        Log.d("MS.app", "splash end");
    }

    private void requestPermission(){
        mRequestPermission = new QiQuRequestPermission(this);
        mRequestPermission.requestPermission(new QiQuRequestPermission.RequestPermissionHandler() {
            @Override
            public void onResult(int result) {
                Intent intent = new Intent(mContext, QiQuActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper is null until requestPermission creates it, so results that arrive before
        // then are only handled by the superclass.
        if(null != mRequestPermission)
        {
            mRequestPermission.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    /**
     * The flags are set both on the window's layout params and on the decor view; SHORT_EDGES lets
     * content extend into a display cutout on the short edges of the screen.
     */
    private void fullScreen(){
        Window window = getWindow();
        if(null!=window) {
            WindowManager.LayoutParams params = window.getAttributes();
            // hide navigation bar, immersive mode
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst) {
            splashEnd();
        } else {
            isFirst = false;
        }
    }
}
