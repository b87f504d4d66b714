/*
 * Stand-in for the app maker's ad library (com.dallavan.core): a small replacement written from
 * this app's calls. Ads are not rebuilt here.
 */
package com.dallavan.core;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Banner ad for a container. No banner ever loads, so the container stays empty.
 */
public class AdBuilder {

    AdBuilder() {
    }

    public static AdBuilder with(Activity activity, FrameLayout container) {
        return new AdBuilder();
    }

    public static AdBuilder create(Activity activity, FrameLayout container) {
        return new AdBuilder();
    }

    public AdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }
}
