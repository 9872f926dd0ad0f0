/*
 * An EditText with the three standard view constructors, so it can be created from code or
 * inflated from a layout with or without a default style; it adds no behaviour of its own.
 */
package com.zenbelia.edealinfoinc.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The merchant search box of the merchant list.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
