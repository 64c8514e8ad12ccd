/*
 * EditText that loads its typeface from assets/fonts, named by the PCCustomFont attribute or a
 * light default. Only the constructors that take attributes apply it, so an instance built from
 * just a Context keeps the platform typeface.
 */
package com.elvivik.paleochallenge.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvivik.paleochallenge.R;

public class PCEditText extends EditText {

    public PCEditText(final Context context) {
        super(context);
    }

    public PCEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        applyFont(context, attrs);
    }

    public PCEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        applyFont(context, attrs);
    }

    /**
     * Reads PCCustomFont attribute 0; if it is absent, the default name is used. The array is
     * recycled before the name is returned.
     */
    public static String readFontName(Context context, AttributeSet attrs) {
        String fontName;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PCCustomFont, 0, 0);
        fontName = a.getString(0);
        if (fontName == null) {
            fontName = "HelveticaNeueLTStd_Lt";
        }

        a.recycle();

        return fontName;
    }

    public void applyFont(Context context, AttributeSet attrs) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + PCEditText.readFontName(context, attrs) + ".ttf");
        setTypeface(tf);
    }

    /**
     * Every key event, back-key releases included, is passed on to the superclass.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

        }

        return super.onKeyPreIme(keyCode, event);
    }

}
