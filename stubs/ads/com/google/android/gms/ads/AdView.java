// Stand-in for Google Mobile Ads (play-services-ads), which the app cannot use here: an ad service
// is not rebuilt. Only what the app calls; it shows and loads no ads. See README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain, empty view that takes the banner's room. */
public class AdView extends View {
    private AdSize adSize = new AdSize(0, 0);

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing, as setAdUnitId does; the real AdView fetches and shows an ad here.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.widthDp * density), widthMeasureSpec),
                resolveSize((int) (adSize.heightDp * density), heightMeasureSpec));
    }
}
