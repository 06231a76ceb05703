package com.google.android.gms.games.leaderboard;

/** Stand-in for a Play Games leaderboard score (no Play services here). */
public final class LeaderboardScore
{
    private final long rawScore;

    public LeaderboardScore(long rawScore)
    {
        this.rawScore = rawScore;
    }

    public long getRawScore()
    {
        return rawScore;
    }
}
