package com.google.android.gms.games;

/** Stand-in for the Play Games status codes (no Play services here). */
public final class GamesStatusCodes
{
    public static final int STATUS_OK = 0;
}
