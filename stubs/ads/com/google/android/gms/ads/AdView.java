// Stand-in for Google Mobile Ads (play-services-ads), which the app cannot use here: an ad service
// is not rebuilt. Only what the app calls; it shows and loads no ads. See README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain, empty view where the banner would be. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
