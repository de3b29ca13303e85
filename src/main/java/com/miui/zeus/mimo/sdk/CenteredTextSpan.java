/*
 * Draws a run of text at an optional fixed size, shifted so the glyphs are vertically centred
 * between the line's top and bottom. draw and getSize each copy the paint with the same size rule,
 * so the reserved width matches the drawn text.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 支持垂直居中和自定义字号的 TextSpan.
 */
public class CenteredTextSpan extends ReplacementSpan {
    /**
     * -1 keeps the paint's own size; any other value is multiplied by the paint density, so 12 at
     * density 3.0 gives 36 px.
     */
    private int textSize = -1;

    public CenteredTextSpan(int textSize) {
        this.textSize = textSize;
    }

    public CenteredTextSpan() {}

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        // 应用自定义字号
        TextPaint tp = new TextPaint(paint);
        if (this.textSize != -1) {
            tp.setTextSize((this.textSize) * ((TextPaint) paint).density);
        }
        
        // 使用应用了自定义字号的 TextPaint 来测量和绘制
        Paint.FontMetricsInt fontMetrics = tp.getFontMetricsInt();
        // The shift is the text midpoint minus the line midpoint. For example, y 40, ascent -30,
        // descent 8, top 0 and bottom 60 give 29 - 30 = -1, so the baseline is drawn at 41.
        int transY = (y + y + fontMetrics.ascent + fontMetrics.descent) / 2 -
                (top + bottom) / 2;
        canvas.drawText(text, start, end, x, y - transY, tp);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // 应用自定义字号
        TextPaint tp = new TextPaint(paint);
        if (this.textSize != -1) {
            tp.setTextSize((this.textSize) * ((TextPaint) paint).density);
        }
        
        // 使用应用了自定义字号的 TextPaint 来测量
        return (int) tp.measureText(text, start, end);
    }
}
