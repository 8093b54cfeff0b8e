/*
 * Plays an optional full-screen splash video over an activity, then hands control back through the
 * subclass's onEnd. show reads a manifest switch and looks up a raw video resource; if the switch
 * is off or no resource exists, it sets isExit and calls onEnd at once. Otherwise a white layout
 * holding a VideoView is added on top of the content and resized so the video covers the screen
 * while keeping its aspect ratio. On completion the layout is removed, isExit is set, and onEnd
 * runs 500 ms later, so callers can poll isExit() to see whether the splash has finished.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tellelix.MidSdk;

import java.io.IOException;

public abstract class QiQuSplash {
    /**
     * False unless the manifest meta-data sets "game.splash.switch", so the splash is off by
     * default.
     */
    private boolean splashSwitch = false;

    private RelativeLayout relativeLayout;
    /**
     * getIdentifier yields 0 when the resource does not exist, which makes show skip the splash.
     */
    private int splashVideoId; // id > 0 时播放
    private final MediaPlayer.OnCompletionListener splashVideoViewCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.d("MS.splash", "close splash");
            ((ViewGroup)relativeLayout.getParent()).removeView(relativeLayout);
            isExit = true;
            end();
        }
    };

    private boolean isExit = false;

    void show(Activity activity) {
        // Reloaded on each call, so manifest and platform changes between calls are picked up.
        getSetting(activity);
        if (!splashSwitch || splashVideoId <= 0) {
            isExit = true;
            onEnd();
            return;
        }

        isExit = false;
        createSplash(activity);
    }

    private void getSetting(Context activity) {
        // When the app has no meta-data, metaData is null, so the lookup throws and is caught.
        // splashVideoId then keeps its earlier value, 0 on a first call, and the splash is
        // skipped.
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData.containsKey("game.splash.switch")) {
                splashSwitch = metaData.getBoolean("game.splash.switch");
            }
            // The qc-bilibili platform uses its own video resource name.
            if ("qc-bilibili".equals(MidSdk.Game.getPlatformId()))  {
                splashVideoId = activity.getResources().getIdentifier("mid_splash_video_bilibili", "raw", activity.getPackageName());
            } else {
                splashVideoId = activity.getResources().getIdentifier("mid_splash_video", "raw", activity.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MS.splash", e.toString());
        }
    }

    private void createSplash(Activity activity) {
        relativeLayout = new RelativeLayout(activity);
        // White fills any area the video does not cover before playback starts.
        relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        VideoView videoView = new VideoView(activity);

        MediaController mediaController = new MediaController(activity);
        // The controller is attached but hidden, so the splash cannot be paused or seeked.
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(mediaController);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(layoutParams);
        videoView.requestFocus();
        Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + splashVideoId);
        videoView.setVideoURI(uri);
        // Puts the video surface above the window so it is not hidden behind the game view.
        videoView.setZOrderOnTop(true);

        relativeLayout.addView(videoView);
        relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        activity.addContentView(relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Must run after addContentView, because it replaces the layout params with FrameLayout
        // params that position the layout inside its new parent.
        setSplashRect(activity, uri);

        // Set before start so the completion handler is attached before playback begins.
        videoView.setOnCompletionListener(splashVideoViewCompletion);
        videoView.start();
    }

    /**
     * Scales the video to cover the screen: for a 1080x2400 screen and a 1080x1920 video, wp=1.0
     * and hp=1.25, so rw=1350, rh=2400, rl=-135 and rt=0. The overflow is cropped evenly on both
     * sides.
     */
    private void setSplashRect(Activity activity, Uri videoUri) {
        if (relativeLayout == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRealMetrics(dm);
        int sw = dm.widthPixels, sh = dm.heightPixels, rl, rt, rw, rh;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(activity, videoUri);
        String sv_w = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String sv_h = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int vw = Integer.parseInt(sv_w);
        int vh = Integer.parseInt(sv_h);

        float wp = sw * 1.0f / vw;
        float hp = sh * 1.0f / vh;

        // The larger ratio wins so both dimensions reach at least the screen size, and the other
        // axis is centred with a zero or negative margin.
        if (wp > hp) {
            rw = sw;
            rh = Math.round(vh * wp);
            rl = 0;
            rt = (sh - rh) / 2;
        } else {
            rw = Math.round(vw * hp);
            rh = sh;
            rl = (sw - rw) / 2;
            rt = 0;
        }

        Log.d("MS.splash", "sw:" + sw + ",sh:" + sh + ",vw:" + vw + ",vh:" + vh
                + ",wp:" + wp + ",hp:" + hp + ",rl:" + rl + ",rt:" + rt + ",rw:" + rw + ",rh:" + rh);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = rl;
        params.topMargin = rt;
        params.width = rw;
        params.height = rh;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        relativeLayout.setLayoutParams(params);
    }

    boolean isExit() {
        return isExit;
    }

    private void end() {
        // The handler uses the calling thread's looper, and the 500 ms delay runs after the splash
        // view has already been removed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                onEnd();
            }
        }, 500);
    }

    /**
     * Subclass hooks; onEnd is called exactly once per show, either immediately or after playback
     * ends.
     */
    abstract boolean isRemoveSplashView();
    abstract void onEnd();
}
