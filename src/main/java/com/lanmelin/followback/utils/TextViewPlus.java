package com.lanmelin.followback.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A TextView that can take a font from the app's assets.
 */
public class TextViewPlus extends TextView {

    public TextViewPlus(Context context) {
        super(context);
    }

    public void setCustomFont(Context context, String assetPath) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }
}
