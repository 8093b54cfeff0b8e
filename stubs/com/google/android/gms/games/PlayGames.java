// Stand-in for Play Games (a sign-in service, not rebuilt): plain clients.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }
}
