// Stand-in for the Play Games leaderboards client (a sign-in service, not rebuilt).
package com.google.android.gms.games;

public class LeaderboardsClient {
}
