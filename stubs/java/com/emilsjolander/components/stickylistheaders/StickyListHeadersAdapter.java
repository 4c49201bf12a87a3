/*
 * Stand-in for StickyListHeaders 1.x's StickyListHeadersAdapter (com.emilsjolander.components.stickylistheaders;
 * not on Maven Central): a list adapter that also gives each row's section header.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** Rows with the same id belong to the same section. */
    long getHeaderId(int position);
}
