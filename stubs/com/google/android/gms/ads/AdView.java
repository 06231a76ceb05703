package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Mobile Ads banner (no ad network here). Once loaded it shows as a plain strip
 * of its size's height across its parent; before loading and after destroy it takes no room.
 */
public class AdView extends View
{
    private AdSize size;
    private boolean loaded;

    public AdView(Context context)
    {
        super(context);
        setBackgroundColor(0xFFFFC107);
    }

    /**
     * Ignored here; Mobile Ads keeps the unit id and requires it before loadAd.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize size)
    {
        this.size = size;
    }

    public void loadAd(AdRequest request)
    {
        loaded = true;
        requestLayout();
    }

    public void destroy()
    {
        loaded = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int height = loaded ? (int)(size.height * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
