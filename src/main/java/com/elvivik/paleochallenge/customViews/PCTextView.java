/*
 * TextView that loads its typeface from a TTF in the assets fonts folder. The file is named by the
 * PCCustomFont styled attribute, or by a default name when none is given. Only the constructors
 * that receive attributes apply a font; the context-only one keeps the platform default.
 */
package com.elvivik.paleochallenge.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvivik.paleochallenge.R;

public class PCTextView extends TextView {

    public PCTextView(Context context) {
        super(context);
    }

    public PCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public PCTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    @SuppressWarnings("ResourceType")
    public static String readFontName(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PCCustomFont, 0, 0);
        // Index 0 is the styleable's first attribute; it is null when the layout does not set it.
        String font = a.getString(0);
        if (font == null)
            font = "HelveticaNeueLTStd_Md";
        a.recycle();
        return font;
    }

    public void applyFont(Context context, AttributeSet attrs) {
        String font = readFontName(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/" + font + ".ttf"));
    }
}
