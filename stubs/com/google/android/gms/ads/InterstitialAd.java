package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for the Mobile Ads interstitial (no ad network here). A load answers onAdLoaded on the
 * main thread a second later, as a network load would; show() puts up a Toast naming the ad unit.
 */
public class InterstitialAd
{
    private final Context context;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context)
    {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    /**
     * The request is ignored and every load succeeds here; Mobile Ads can call onAdFailedToLoad
     * instead.
     */
    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(listener != null) listener.onAdLoaded();
            }
        }, 1000);
    }

    public void show()
    {
        Toast.makeText(context, adUnitId, Toast.LENGTH_LONG).show();
    }
}
