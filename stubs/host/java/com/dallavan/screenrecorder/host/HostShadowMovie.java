/*
 * Stand-in for the phone's animated-image decoder behind android.graphics.Movie, whose native
 * decoding Robolectric lacks (it gives null for every file). Registered in
 * robolectric.properties, under Robolectric only.
 */
package com.dallavan.screenrecorder.host;

import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

/**
 * The phone's decoder makes a Movie of GIF data only, so this does the same, judged by the GIF
 * header; anything else gives null.
 */
@Implements(Movie.class)
public class HostShadowMovie {

    @Implementation
    protected static Movie decodeByteArray(byte[] data, int offset, int length) {
        String header = length >= 6 ? new String(data, offset, 6, StandardCharsets.US_ASCII) : "";
        if (!header.equals("GIF87a") && !header.equals("GIF89a")) {
            return null;
        }
        return ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
    }
}
