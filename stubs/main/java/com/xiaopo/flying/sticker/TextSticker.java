/*
 * Stand-in for the StickerView library's TextSticker: a small working replacement written from
 * this app's calls.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker showing text in one colour, alignment, size (in sp), typeface and line spacing.
 * resizeText fits the sticker to its text, keeping its centre where it was.
 */
public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private String text = "";
    private int textColor = Color.BLACK;
    private float textSize = 20;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float lineSpacingExtra = 0;
    private float lineSpacingMultiplier = 1;
    private int width;
    private int height;

    public TextSticker(Context context) {
        this.context = context;
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(toPixels(textSize));
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    /**
     * Sets the size in sp and fits the sticker to the text at that size.
     */
    public void setTextSize(float size) {
        textSize = size;
        textPaint.setTextSize(toPixels(size));
        resizeText();
    }

    public int getTextSize() {
        return (int) textSize;
    }

    public void setLineSpacing(float add, float multiplier) {
        lineSpacingExtra = add;
        lineSpacingMultiplier = multiplier;
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * In this stub the box is resized to fit the text at its set size, with the centre kept in
     * place; the library's resizeText keeps the sticker's bounds and instead lowers the text size
     * until the text fits them.
     */
    public void resizeText() {
        PointF oldCenter = getMappedCenterPoint();
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        width = textWidth + 2 * padding;
        height = makeLayout(textWidth).getHeight() + 2 * padding;
        PointF newCenter = getMappedCenterPoint();
        getMatrix().postTranslate(oldCenter.x - newCenter.x, oldCenter.y - newCenter.y);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    void drawContent(Canvas canvas) {
        textPaint.setColor(textColor);
        textPaint.setAlpha(Color.alpha(textColor) * getAlpha() / 255);
        StaticLayout layout = makeLayout(width - 2 * padding);
        canvas.translate(padding, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }

    private StaticLayout makeLayout(int textWidth) {
        return new StaticLayout(text, textPaint, Math.max(1, textWidth), alignment,
                lineSpacingMultiplier, lineSpacingExtra, false);
    }

    private float toPixels(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
