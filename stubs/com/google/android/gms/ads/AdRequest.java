// Stand-in for Google Mobile Ads' AdRequest (play-services-ads), used because that library is not served here.
package com.google.android.gms.ads;

/** An ad request; it carries nothing, since this stand-in never contacts an ad network. */
public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
