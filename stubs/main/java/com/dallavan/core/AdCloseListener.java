/*
 * Stand-in for the app maker's ad library (com.dallavan.core): a small replacement written from
 * this app's calls. Ads are not rebuilt here.
 */
package com.dallavan.core;

/**
 * Told when an ad closes.
 */
public interface AdCloseListener {
    void onAdClosed();
}
