/*
 * Stand-in for PullToRefreshStickyHeadersListView, a class of the app's vendored fork of Android-PullToRefresh
 * (com.handmark.pulltorefresh.library; not on Maven Central): pull-to-refresh around a StickyListHeadersListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

public class PullToRefreshStickyHeadersListView extends PullToRefreshAdapterViewBase<StickyListHeadersListView> {

    public PullToRefreshStickyHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
        return new StickyListHeadersListView(context);
    }

    public void setDivider(Drawable divider) {
        getRefreshableView().setDivider(divider);
    }
}
