package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sign-in base activity (no Play services here): signing in always
 * succeeds. The player's choice is kept, so that a start signs in by itself only when the player
 * signed in before and has not signed out since.
 */
public abstract class BaseGameActivity extends Activity
{
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        client = new GoogleApiClient(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if(getPreferences(MODE_PRIVATE).getBoolean("signed_in", false))
        {
            client.connect();
            onSignInSucceeded();
        }
        else onSignInFailed();
    }

    public GoogleApiClient getApiClient()
    {
        return client;
    }

    /**
     * Signs in at once with no account screen here; the real helper signs in asynchronously and
     * may show Play services dialogs.
     */
    public void beginUserInitiatedSignIn()
    {
        getPreferences(MODE_PRIVATE).edit().putBoolean("signed_in", true).commit();
        client.connect();
        onSignInSucceeded();
    }

    /** Disconnects without calling either listener. */
    public void signOut()
    {
        getPreferences(MODE_PRIVATE).edit().putBoolean("signed_in", false).commit();
        client.disconnect();
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();
}
