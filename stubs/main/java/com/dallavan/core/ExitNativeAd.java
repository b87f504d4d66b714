/*
 * Stand-in for the app maker's ad library (com.dallavan.core): a small replacement written from
 * this app's calls. Ads are not rebuilt here.
 */
package com.dallavan.core;

import android.content.Context;

/**
 * Native ad meant for the exit dialog. It never loads, so it is never ready and never closes.
 */
public class ExitNativeAd {

    ExitNativeAd() {
    }

    public boolean isAdReady() {
        return false;
    }

    public static class Builder {

        public Builder(Context context, String adUnitId, AdCloseListener listener) {
        }

        public Builder setPreload(boolean preload) {
            return this;
        }

        public Builder setAutoShow(boolean autoShow) {
            return this;
        }

        public ExitNativeAd build() {
            return new ExitNativeAd();
        }
    }
}
