/*
 * Stand-in for Android-PullToRefresh's PullToRefreshAdapterViewBase (com.handmark.pulltorefresh.library,
 * the app's vendored fork; not on Maven Central): pull-to-refresh around a list, with its adapter and an
 * empty view shown in the list's place.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {
    private View emptyView;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Unlike Android-PullToRefresh, this stub does not first remove a new empty view from a parent
     * it already has.
     */
    public final void setEmptyView(View newEmptyView) {
        if (emptyView != null) {
            getRefreshableViewWrapper().removeView(emptyView);
        }
        emptyView = newEmptyView;
        if (emptyView != null) {
            getRefreshableViewWrapper().addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPull() {
        T list = getRefreshableView();
        View first = list.getChildAt(0);
        return list.getCount() == 0
                || (list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop()));
    }
}
