/*
 * Stand-in for Google Mobile Ads' banner view. No ad service is reached: the ad service here never
 * has an ad, so the banner is an empty view that shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** There is never an ad to load: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }

    /** With no ad, the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
