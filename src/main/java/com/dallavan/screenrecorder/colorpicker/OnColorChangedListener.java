/*
 * Callback that receives the colour currently chosen in the picker strip.
 */
package com.dallavan.screenrecorder.colorpicker;

public interface OnColorChangedListener {
	void onColorChanged(int color);
}
