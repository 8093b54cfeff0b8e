// Stand-in for the IronSource ads SDK (an ad service, not rebuilt): it keeps the activity shown
// (the lifecycle hooks), and a rewarded video is a placeholder screen for its placement; closing
// that screen rewards the placement and closes the ad through the listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Intent;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static Activity activity;
    private static String userId;
    private static RewardedVideoListener rewardedVideoListener;

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
        IronSource.activity = activity;
    }

    public static void setUserId(String userId) {
        IronSource.userId = userId;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void showRewardedVideo(String placementName) {
        Intent intent = new Intent(activity, RewardedVideoActivity.class);
        intent.putExtra("placement", placementName);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    static void onVideoClosed(String placementName) {
        if (rewardedVideoListener != null) {
            // Every close rewards, even when the screen is closed at once, while IronSource
            // rewards only a completed video.
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName));
            rewardedVideoListener.onRewardedVideoAdClosed();
        }
    }
}
