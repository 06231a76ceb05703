package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for Play Games (no Play services here). Its leaderboards are kept in the app's own
 * preferences, each keeping the best score submitted to it, for the one player of this device.
 */
public final class Games
{
    public static final Leaderboards Leaderboards = new Leaderboards()
    {
        @Override
        public void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            SharedPreferences board = board(client);
            // Higher always wins here; Play Games keeps the best by each leaderboard's own order,
            // which can favour lower scores.
            if(score > board.getLong(leaderboardId, Long.MIN_VALUE))
                board.edit().putLong(leaderboardId, score).commit();
        }

        @Override
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
        {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
        }

        @Override
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection)
        {
            SharedPreferences board = board(client);
            // Span and collection are ignored here, while Play Games returns the score for that
            // time span and collection.
            final LeaderboardScore score = board.contains(leaderboardId) ? new LeaderboardScore(board.getLong(leaderboardId, 0)) : null;
            return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult()
            {
                @Override
                public Status getStatus()
                {
                    return new Status(GamesStatusCodes.STATUS_OK);
                }

                @Override
                public LeaderboardScore getScore()
                {
                    return score;
                }
            });
        }
    };

    private static SharedPreferences board(GoogleApiClient client)
    {
        return client.getContext().getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
    }
}
