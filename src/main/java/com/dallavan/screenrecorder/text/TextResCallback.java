/*
 * Accepts text either as a string resource id or as a literal string.
 */
package com.dallavan.screenrecorder.text;

import androidx.annotation.StringRes;

public interface TextResCallback {
    void setTextRes(@StringRes int id);

    void setText(String text);
}
