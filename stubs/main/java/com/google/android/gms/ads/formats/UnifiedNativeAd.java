/*
 * Stand-in for the Google Mobile Ads SDK's formats.UnifiedNativeAd: a small replacement written
 * from this app's calls. Ads are not rebuilt here, so no instance of it is ever made.
 */
package com.google.android.gms.ads.formats;

/**
 * The assets of one loaded native ad.
 */
public abstract class UnifiedNativeAd extends NativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
