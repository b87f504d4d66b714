/*
 * Stand-in for MediaProjectionManager.getMediaProjection, which gives null under Robolectric
 * (no system grants a projection there). Registered in robolectric.properties, under Robolectric
 * only.
 */
package com.dallavan.screenrecorder.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The consent screen's answer turns into a projection as on the phone: RESULT_OK with result
 * data gives a working MediaProjection (HostShadowMediaProjection), anything else null.
 */
@Implements(MediaProjectionManager.class)
public class HostShadowMediaProjectionManager {

    @RealObject
    private MediaProjectionManager realManager;

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        Context context = ReflectionHelpers.getField(realManager, "mContext");
        return new MediaProjection(context, null);
    }
}
