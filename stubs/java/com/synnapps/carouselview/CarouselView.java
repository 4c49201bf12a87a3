/*
 * Stand-in for CarouselView (com.synnapps:carouselview; not on Maven Central): a support ViewPager whose pages
 * come from the ViewListener, with a CirclePageIndicator (id R.id.indicator) at the bottom.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Hosts a ViewPager whose pages the ViewListener builds on demand, with a page indicator along the
 * bottom that follows the selected page; setPageCount refreshes an adapter already set, so
 * setPageCount and setViewListener work in either order.
 */
public class CarouselView extends FrameLayout {
    private final ViewPager viewPager;
    private final CirclePageIndicator indicator;
    private ViewListener viewListener;
    private int pageCount;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        indicator = new CirclePageIndicator(context);
        indicator.setId(R.id.indicator);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPage(position);
            }
        });
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        indicator.setPageCount(pageCount);
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
        viewPager.setAdapter(new PagesAdapter());
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = viewListener.setViewForPosition(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object page) {
            container.removeView((View) page);
        }

        @Override
        public boolean isViewFromObject(View view, Object page) {
            return view == page;
        }
    }
}
