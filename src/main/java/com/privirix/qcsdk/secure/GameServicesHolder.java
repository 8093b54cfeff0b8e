/*
 * One shared place for the achievements and leaderboards clients; both stay null until assigned.
 */
package com.privirix.qcsdk.secure;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

/**
 * The Play Games clients of the signed-in player.
 */
public class GameServicesHolder {
    public static final GameServicesHolder instance = new GameServicesHolder();
    public AchievementsClient achievementsClient;
    public LeaderboardsClient leaderboardsClient;
}
