/*
 * Button that loads its typeface from assets/fonts. The file name comes from the first
 * PCCustomFont attribute, or from the default in readFontName. Every constructor applies it,
 * including the one for buttons created in code, which passes null attributes.
 */
package com.elvivik.paleochallenge.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.elvivik.paleochallenge.R;

public class PCButtonView extends Button {

    public PCButtonView(final Context context) {
        super(context);

        applyFont(context, null);
    }

    public PCButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        applyFont(context, attrs);
    }

    public PCButtonView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        applyFont(context, attrs);
    }

    /**
     * Index 0 is the first attribute declared in PCCustomFont. The TypedArray is recycled before
     * returning. Example: an attribute value of MyFont leads applyFont to load fonts/MyFont.ttf.
     */
    public static String readFontName(Context context, AttributeSet attrs) {
        final String defaultFont = "HelveticaNeueLTStd_BdCn";
        String fontName;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PCCustomFont, 0, 0);
        fontName = a.getString(0);
        if (fontName == null) {
            fontName = defaultFont;
        }

        a.recycle();

        return fontName;
    }

    public void applyFont(Context context, AttributeSet attrs) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + PCButtonView.readFontName(context, attrs) + ".ttf");
        setTypeface(tf);
    }
}
