/*
 * Stand-in for the app maker's ad library (com.dallavan.core): a small replacement written from
 * this app's calls. Ads are not rebuilt here.
 */
package com.dallavan.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Native ad shown in a container. No ad ever loads, so the container stays empty and the
 * listener is never called.
 */
public class NativeAd {

    NativeAd() {
    }

    public void load() {
    }

    public void loadAd() {
    }

    public void setListener(Listener listener) {
    }

    public interface Listener {
        void onAdLoaded();

        void onAdFailed(int errorCode);
    }

    /**
     * Takes the container under each of the names the app uses for it.
     */
    public static class NativeAdBuilder {

        public NativeAdBuilder(Context context) {
        }

        public NativeAdBuilder setAdHolder(FrameLayout container) {
            return this;
        }

        public NativeAdBuilder setContainer(FrameLayout container) {
            return this;
        }

        public NativeAdBuilder setAdContainer(FrameLayout container) {
            return this;
        }

        public NativeAdBuilder setLayout(int layoutId) {
            return this;
        }

        public NativeAdBuilder setAdUnitId(String adUnitId) {
            return this;
        }

        public NativeAd build() {
            return new NativeAd();
        }
    }
}
