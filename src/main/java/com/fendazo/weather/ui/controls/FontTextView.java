/*
 * A TextView using the medium-weight Dosis font, loaded through FontsHelper in each constructor.
 * The font is skipped in edit mode, so layout editors show the view with the default typeface.
 */
package com.fendazo.weather.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fendazo.weather.helpers.FontsHelper;

public class FontTextView extends TextView {
    private final String FONT_NAME = "Dosis-Medium.ttf";

    public FontTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(FontsHelper.getFont(getContext(), FONT_NAME));
        }
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(FontsHelper.getFont(getContext(), FONT_NAME));
        }
    }
}
