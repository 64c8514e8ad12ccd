/*
 * An ImageView that carries extra per-view values, a field type, a validation flag and width and
 * height holders, for other code to set and read; no drawing or layout logic uses them here.
 * BitmapDownloadTask delivers into views of this type, and CircleImageView extends it.
 */
package com.elvivik.paleochallenge.publica.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PublicaImageView extends ImageView
{
	/**
	 * -1 here and in the holders marks unset; requiresValidation starts false.
	 */
	private int fieldType = -1;
	private boolean requiresValidation = false;
	private int widthHolder = -1;
	private int heightHolder = -1;
	
	public PublicaImageView(Context context)
	{
		super(context);
	}
	
	public PublicaImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public PublicaImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public int getFieldType()
	{
		return fieldType;
	}

	public int getHeightHolder()
	{
		return heightHolder;
	}

	public boolean getRequiresValidation()
	{
		return requiresValidation;
	}

	public int getWidthHolder()
	{
		return widthHolder;
	}

	public void setFieldType(int fieldType)
	{
		this.fieldType = fieldType;
	}

	public void setHeightHolder(int heightHolder)
	{
		this.heightHolder = heightHolder;
	}

	public void setRequiresValidation(boolean requiresValidation)
	{
		this.requiresValidation = requiresValidation;
	}

	public void setWidthHolder(int widthHolder)
	{
		this.widthHolder = widthHolder;
	}

	
	
}
