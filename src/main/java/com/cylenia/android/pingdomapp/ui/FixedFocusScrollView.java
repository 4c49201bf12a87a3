package com.cylenia.android.pingdomapp.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that does not scroll by itself to the focused child, so that the screen
 * can set the scroll position itself when the soft keyboard shows.
 */
public class FixedFocusScrollView extends ScrollView {

    public FixedFocusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
