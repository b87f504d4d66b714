/*
 * Single-method callback that notifies its implementer without passing any arguments.
 */
package com.dallavan.screenrecorder.text;

public interface RefreshCallback {
    void onRefresh();
}
