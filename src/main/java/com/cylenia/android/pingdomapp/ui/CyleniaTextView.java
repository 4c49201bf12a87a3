/*
 * Plain TextView that, when constructed, applies an app typeface chosen by an integer fontFace
 * attribute.
 */
package com.cylenia.android.pingdomapp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

public class CyleniaTextView extends TextView {

	public CyleniaTextView(Context context) {
	    this(context, null);
	}
	
	public CyleniaTextView(Context context, AttributeSet attrs) {
        // Every constructor funnels into the three-argument one with defStyle 0, so the font
        // lookup runs once per instance.
        this(context, attrs, 0);
    }

	public CyleniaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.getTheme().obtainStyledAttributes(
			attrs,
			R.styleable.CyleniaTextView,
			defStyle, 0
		);

		// Index 0 is used when the attribute is absent.
		int textFont = a.getInteger(R.styleable.CyleniaTextView_fontFace, 0);

		a.recycle();

		// Set font in the TextView if we are not in design mode.
		if (!isInEditMode())
		    setTypeface(CyleniaTypeface.getInstance(getContext()).getTypeface(textFont));
	}
}
