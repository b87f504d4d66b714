/*
 * Stand-in for the Google Mobile Ads SDK's formats.NativeAd: a small replacement written from
 * this app's calls. Ads are not rebuilt here.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Base of the native ad formats; the app uses only its image type.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
