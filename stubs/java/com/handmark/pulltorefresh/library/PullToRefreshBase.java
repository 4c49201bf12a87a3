/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library, the app's
 * vendored fork of Chris Banes' library; not on Maven Central): a vertical layout holding a header and
 * the refreshable view. Pulling down while the view is at its top opens the header; letting go once it is
 * fully open calls the OnRefreshListener and keeps it open until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2f;
    private static final int HEADER_HEIGHT_IN_DP = 64;

    /**
     * Only two of the library's modes are offered here; the library also has PULL_FROM_END, BOTH
     * and MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        DISABLED,
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout header;
    private final FrameLayout refreshableViewWrapper;
    private final T refreshableView;
    private final int headerHeight;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = Math.round(HEADER_HEIGHT_IN_DP * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = new LoadingLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        refreshableViewWrapper = new FrameLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper.addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so that a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        // The header closes at once, whereas the library scrolls it closed with an animation.
        setHeaderHeight(0);
    }

    private boolean canPull() {
        return mode != Mode.DISABLED && !refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop
                && isReadyForPull();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                int height = Math.max(0, Math.round((event.getY() - downY) / FRICTION));
                // The header's height follows the finger, whereas the library scrolls the whole
                // layout by the pull distance.
                setHeaderHeight(Math.min(height, headerHeight));
                header.showLabel(height >= headerHeight ? header.releaseLabel : header.pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
                if (header.getLayoutParams().height >= headerHeight) {
                    refreshing = true;
                    header.showLabel(header.refreshingLabel);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setHeaderHeight(0);
                return true;
            default:
                return false;
        }
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    private static class LoadingLayout extends TextView implements ILoadingLayout {
        private CharSequence pullLabel = "Pull to refresh…";
        private CharSequence releaseLabel = "Release to refresh…";
        private CharSequence refreshingLabel = "Loading…";
        private CharSequence lastUpdatedLabel;
        private CharSequence label = pullLabel;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        void showLabel(CharSequence label) {
            this.label = label;
            setText(TextUtils.isEmpty(lastUpdatedLabel) ? label : TextUtils.concat(label, "\n", lastUpdatedLabel));
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
            showLabel(this.label);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
        }
    }
}
