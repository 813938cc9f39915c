// Stand-in for Google Mobile Ads (play-services-ads), which the app cannot use here: an ad service
// is not rebuilt. Only what the app calls; it shows and loads no ads. See README.md.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once; the real SDK answers later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
