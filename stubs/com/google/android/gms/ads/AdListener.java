// Stand-in for Google Mobile Ads' AdListener (play-services-ads), used because that library is not served here.
package com.google.android.gms.ads;

/** Banner ad events; every method does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
