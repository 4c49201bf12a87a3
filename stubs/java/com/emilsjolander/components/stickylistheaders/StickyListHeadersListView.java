/*
 * Stand-in for StickyListHeaders 1.x's StickyListHeadersListView (com.emilsjolander.components.stickylistheaders;
 * not on Maven Central): a ListView that shows each section's header view above the first row of the section
 * (the header scrolls with the rows instead of sticking to the top).
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

    /**
     * Only the Context constructor exists in this stub, so unlike the library's view it cannot be
     * inflated from a layout XML, which needs the Context, AttributeSet constructor.
     */
    public StickyListHeadersListView(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter instanceof StickyListHeadersAdapter
                ? new SectionsAdapter((StickyListHeadersAdapter) adapter) : adapter);
    }

    /** Puts each row of the wrapped adapter in a Row, below its section's header if it is the first of its section. */
    private static class SectionsAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter adapter;

        SectionsAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
            row.setItem(adapter.getView(position, row.item, row));
            row.setHeader(adapter.getHeaderView(position, row.header, row));
            boolean firstOfSection = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
            row.header.setVisibility(firstOfSection ? View.VISIBLE : View.GONE);
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    private static class Row extends LinearLayout {
        private View header;
        private View item;

        Row(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void setHeader(View view) {
            if (view != header) {
                removeView(header);
                header = view;
                addView(header, 0);
            }
        }

        void setItem(View view) {
            if (view != item) {
                removeView(item);
                item = view;
                addView(item);
            }
        }
    }
}
