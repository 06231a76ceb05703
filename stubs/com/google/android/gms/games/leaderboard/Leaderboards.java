package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Stand-in for the Play Games leaderboards API (no Play services here); Games.Leaderboards implements it. */
public interface Leaderboards
{
    void submitScore(GoogleApiClient client, String leaderboardId, long score);

    Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection);

    interface LoadPlayerScoreResult
    {
        Status getStatus();

        /** The player's score, or null when none was submitted. */
        LeaderboardScore getScore();
    }
}
