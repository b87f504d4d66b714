package com.dallavan.screenrecorder.text;

import android.graphics.Typeface;

/**
 * Receives each text styling change from the text editor's pages as it is made; the rotate, move
 * and zoom calls pass the position of the icon tapped.
 */
public interface TextStyleCallback {
    void setFont(Typeface typeface);

    void setTextColor(int color);

    void setTextPattern(String fileName);

    void setTextSize(int size);

    void setLineSpacing(int spacing);

    void setOpacity(int opacity);

    void rotateLeft(int position);

    void alignLeft();

    void rotateRight(int position);

    void alignCenter();

    void moveUp(int position);

    void alignRight();

    void moveDown(int position);

    void onAdjustTabSelected();

    void moveLeft(int position);

    void onOpacityPageShown();

    void moveRight(int position);

    void zoomIn(int position);

    void zoomOut(int position);
}
