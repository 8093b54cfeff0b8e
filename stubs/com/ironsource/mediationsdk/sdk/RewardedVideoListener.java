// Stand-in for the IronSource ads SDK (not rebuilt): what a rewarded video tells the app.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.model.Placement;

public interface RewardedVideoListener {
    void onRewardedVideoAdRewarded(Placement placement);

    void onRewardedVideoAdClosed();
}
