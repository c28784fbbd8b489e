// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads), used because that library is not served here.
package com.google.android.gms.ads;

/** Why an ad failed to load. */
public class LoadAdError {
    /** The error every load gets here: there is no ad network, so no ad is filled. */
    public static final LoadAdError NO_FILL = new LoadAdError();

    /**
     * One fixed message here.
     */
    public String getMessage() {
        return "No fill: no ad network is available (stand-in library)";
    }
}
