// Stand-in for Google Mobile Ads (play-services-ads), which the app cannot use here: an ad service
// is not rebuilt. Only what the app calls; it shows and loads no ads. See README.md.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
