/*
 * Stand-in for Android-PullToRefresh's PullToRefreshExpandableListView (com.handmark.pulltorefresh.library,
 * the app's vendored fork; not on Maven Central): pull-to-refresh around an ExpandableListView, with the
 * fork's methods that hand dividers and click listeners on to the list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * attrs are ignored here, whereas Android-PullToRefresh passes them to the list it creates.
     */
    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ExpandableListView(context);
    }

    public void setDivider(Drawable divider) {
        getRefreshableView().setDivider(divider);
    }

    public void setChildDivider(Drawable childDivider) {
        getRefreshableView().setChildDivider(childDivider);
    }

    public void OnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        getRefreshableView().setOnChildClickListener(listener);
    }

    public void OnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        getRefreshableView().setOnGroupClickListener(listener);
    }
}
