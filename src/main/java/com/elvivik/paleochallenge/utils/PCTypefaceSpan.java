/*
 * Text span that forces one given Typeface onto the paint for both drawing and measuring, so
 * measured widths match the drawn glyphs. The family string only goes to the superclass, whose
 * draw and measure methods are overridden here.
 */
package com.elvivik.paleochallenge.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class PCTypefaceSpan extends TypefaceSpan {
	private final Typeface typeface;

	public PCTypefaceSpan(String family, Typeface type) {
		super(family);
		typeface = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyTypeface(ds, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypeface(paint, typeface);
	}

	private static void applyTypeface(Paint paint, Typeface tf) {
		paint.setTypeface(tf);
	}
}
