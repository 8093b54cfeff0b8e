/*
 * Full-screen Activity that hosts the MidSdk forum. onCreate hides the navigation bar, makes the
 * status bar translucent and lets content draw into the display cutout. It then creates the forum,
 * opens it for the userId from the Intent, and finishes when the forum's close button is used.
 * Activity results go to the forum before the default handling.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.tellelix.MidSdk;
import com.tellelix.forum.IMidForum;

public class MidForumActivity extends Activity {
    private IMidForum forum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        WindowManager.LayoutParams attr =  getWindow().getAttributes();
        attr.systemUiVisibility =View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View. SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
        attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attr);
        // A missing extra yields null, which is passed to open unchanged.
        String uid = getIntent().getStringExtra("userId");
        forum = MidSdk.Forum.create(this);
        forum.setFullScreen();
        forum.setCloseButton();
        forum.setCloseCallback(()-> finish());
        forum.open(uid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Guards against a result arriving when onCreate has not assigned the forum.
        if (forum != null) {
            forum.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
