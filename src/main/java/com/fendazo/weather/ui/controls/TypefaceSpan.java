/*
 * A text span that applies the bold Dosis typeface, loaded once through FontsHelper when the span
 * is built. Measuring and drawing both get the same typeface and subpixel flag, so measured widths
 * match the drawn text.
 */
package com.fendazo.weather.ui.controls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.fendazo.weather.helpers.FontsHelper;

public class TypefaceSpan extends MetricAffectingSpan {
    private final String FONT_NAME = "Dosis-Bold.ttf";

    private Typeface typeface;

    public TypefaceSpan(Context context) {
        super();
        typeface = FontsHelper.getFont(context, FONT_NAME);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
        // The flag is ORed in so the paint's existing flags are kept.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
