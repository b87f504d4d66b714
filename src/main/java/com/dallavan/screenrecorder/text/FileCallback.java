/*
 * Callback that receives one file path string from its caller.
 */
package com.dallavan.screenrecorder.text;

public interface FileCallback {
    void onFileSelected(String pathFile);
}
