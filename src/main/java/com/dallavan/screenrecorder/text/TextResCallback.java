package com.dallavan.screenrecorder.text;

import androidx.annotation.k;

/**
 * Lets a caller set text either from a resource id or as a string.
 */
public interface TextResCallback {
    void setTextRes(@k int id);

    void setText(String text);
}
