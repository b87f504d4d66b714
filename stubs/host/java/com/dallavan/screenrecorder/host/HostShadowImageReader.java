/*
 * Stand-in for ImageReader.acquireLatestImage in Robolectric's NATIVE graphics mode, where the
 * reader's queue never runs empty, so that method never returns. Registered in
 * robolectric.properties, under Robolectric only; in the default (legacy) graphics mode
 * Robolectric's own ImageReader shadow stays in place.
 */
package com.dallavan.screenrecorder.host;

import android.media.Image;
import android.media.ImageReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowNativeImageReader;

/**
 * Robolectric's native ImageReader, except that acquireLatestImage gives the next image queued
 * (the screen projection stand-in queues one frame per display).
 */
@Implements(value = ImageReader.class, minSdk = 28, isInAndroidSdk = false,
        shadowPicker = HostShadowImageReader.Picker.class, callNativeMethodsByDefault = true)
public class HostShadowImageReader extends ShadowNativeImageReader {

    @RealObject
    private ImageReader realReader;

    @Implementation
    protected Image acquireLatestImage() {
        return realReader.acquireNextImage();
    }

    /** Robolectric's legacy shadow in the default graphics mode, this one in NATIVE. */
    public static class Picker extends GraphicsShadowPicker<Object> {

        public Picker() {
            super(ShadowImageReader.class, HostShadowImageReader.class);
        }

        @Override
        protected int getMinApiLevel() {
            return 28;
        }
    }
}
