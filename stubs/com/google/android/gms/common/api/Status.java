package com.google.android.gms.common.api;

/** Stand-in for a Play services call's status (no Play services here). */
public final class Status
{
    private final int statusCode;

    public Status(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public int getStatusCode()
    {
        return statusCode;
    }
}
