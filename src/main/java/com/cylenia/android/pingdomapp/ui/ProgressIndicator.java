package com.cylenia.android.pingdomapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner centred over its parent, hidden until shown. It takes the touches while shown.
 * The incremental methods count: the spinner hides when every showIncremental() has had its hideIncremental().
 */
public class ProgressIndicator extends FrameLayout {
    private int showCount;

    public ProgressIndicator(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setVisibility(GONE);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        showCount = 0;
        setVisibility(GONE);
    }

    public void showIncremental() {
        showCount++;
        show();
    }

    public void hideIncremental() {
        if (showCount > 0) {
            showCount--;
        }
        if (showCount == 0) {
            setVisibility(GONE);
        }
    }
}
