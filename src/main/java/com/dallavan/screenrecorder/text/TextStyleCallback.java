package com.dallavan.screenrecorder.text;

import android.graphics.Typeface;

/**
 * Receives each text styling change as it is made, plus reset, clear, show, hide and select
 * events; numeric values are passed as plain ints.
 */
public interface TextStyleCallback {
    void setFont(Typeface typeface);

    void setFontSize(int size);

    void setLabel(String text);

    void setTextColor(int color);

    void setBackgroundColor(int backgroundColor);

    void setStrokeWidth(int stroke);

    void setAlpha(int alpha);

    void onReset();

    void setPadding(int padding);

    void onClear();

    void setRotation(int rotation);

    void onShow();

    void setLineSpacing(int lineSpacing);

    void onHide();

    void setShadowRadius(int radius);

    void onSelect();

    void setCornerRadius(int radius);

    void setGravity(int gravity);

    void setMargin(int margin);
}
