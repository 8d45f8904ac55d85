package com.taldetra.haramain.Utilities;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the icon font, whose glyphs the *_icon strings hold, on a TextView or on every TextView
 * under a view.
 */
public class FontManager {
    public static final String ROOT = "fonts/";
    public static final String FONTAWESOME = ROOT + "fontawesome-webfont.ttf";

    private static Typeface iconFont;

    public static void markAsIconContainer(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                markAsIconContainer(group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            if (iconFont == null) {
                iconFont = Typeface.createFromAsset(view.getContext().getAssets(), FONTAWESOME);
            }
            ((TextView) view).setTypeface(iconFont);
        }
    }
}
