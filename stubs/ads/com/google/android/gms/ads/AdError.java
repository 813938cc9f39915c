// Stand-in for Google Mobile Ads (play-services-ads), which the app cannot use here: an ad service
// is not rebuilt. Only what the app calls; it shows and loads no ads. See README.md.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * The real AdError also takes a code and domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
