/*
 * Stand-in for the Google Mobile Ads SDK's AdView: a small replacement written from this app's
 * calls. Ads are not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner view; the app only declares a field of this type, so it is an empty frame.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
