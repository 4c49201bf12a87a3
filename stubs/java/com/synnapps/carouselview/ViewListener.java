/*
 * Stand-in for CarouselView's ViewListener (com.synnapps:carouselview; not on Maven Central):
 * makes the view of each page.
 */
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {

    View setViewForPosition(int position);
}
