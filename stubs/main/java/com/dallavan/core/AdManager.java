/*
 * Stand-in for the app maker's ad library (com.dallavan.core): a small replacement written from
 * this app's calls. Ads are not rebuilt here.
 */
package com.dallavan.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.List;

/**
 * Holds the preloaded native ads; none is ever loaded, so the list is always empty.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return Collections.emptyList();
    }

    public void destroy() {
    }
}
