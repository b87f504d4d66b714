/*
 * Stand-in for the app maker's ad library (com.dallavan.core): a small replacement written from
 * this app's calls. Ads are not rebuilt here.
 */
package com.dallavan.core;

import android.content.Context;

/**
 * Full-screen ad in every form the app creates it (with, create, builder, new). No ad ever
 * loads, so the settings are not kept, load does nothing and show does nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public static InterstitialAd with(Context context) {
        return new InterstitialAd(context);
    }

    public static InterstitialAd create(Context context) {
        return new InterstitialAd(context);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public InterstitialAd setAutoShow(boolean autoShow) {
        return this;
    }

    public InterstitialAd setAutoReload(boolean autoReload) {
        return this;
    }

    public InterstitialAd setReloadOnClose(boolean reloadOnClose) {
        return this;
    }

    public InterstitialAd setDebug(boolean debug) {
        return this;
    }

    public InterstitialAd setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }

    public void loadAd() {
    }

    public void show() {
    }

    public void showAd() {
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setShowOnLoad(boolean showOnLoad) {
            return this;
        }

        public InterstitialAd build(String adUnitId) {
            return new InterstitialAd(context).setAdUnitId(adUnitId);
        }
    }
}
