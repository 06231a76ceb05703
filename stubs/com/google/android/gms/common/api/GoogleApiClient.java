package com.google.android.gms.common.api;

import android.content.Context;

/** Stand-in for the Play services client (no Play services here): the app's context and whether the player is connected. */
public class GoogleApiClient
{
    private final Context context;
    private boolean connected;

    public GoogleApiClient(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Connects at once here; a real client connects asynchronously and reports through callbacks.
     */
    public void connect()
    {
        connected = true;
    }

    public void disconnect()
    {
        connected = false;
    }
}
