/*
 * Auto-fitting text view that, when constructed, reads an integer fontFace attribute and applies
 * the matching app typeface from CyleniaTypeface on top of the AutofitTextView behaviour.
 */
package com.cylenia.android.pingdomapp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

import me.grantland.widget.AutofitTextView;

public class CyleniaAutoFitTextView extends AutofitTextView {

    public CyleniaAutoFitTextView(Context context) {
        this(context, null);
    }

    public CyleniaAutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CyleniaAutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CyleniaAutoFitTextView,
                defStyle, 0);

        // When the fontFace attribute is absent the index is 0, which selects whatever typeface
        // CyleniaTypeface maps to 0.
        int textFont = a.getInteger(R.styleable.CyleniaAutoFitTextView_fontFace, 0);

        // Recycled straight after the only read, because the TypedArray is not used again.
        a.recycle();

        // Set font in the TextView if we are not in design mode.
        if (!isInEditMode())
            setTypeface(CyleniaTypeface.getInstance(getContext()).getTypeface(textFont));
    }
}
