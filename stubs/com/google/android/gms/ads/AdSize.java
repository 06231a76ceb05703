package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads banner size (no ad network here): the banner's height in dp. */
public final class AdSize
{
    /**
     * Fixed at 50 dp here; Mobile Ads sizes a smart banner by the screen's height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    AdSize(int height)
    {
        this.height = height;
    }
}
