/*
 * Shows a carousel of what's-new pages, each with a skip control that leaves onboarding. onCreate
 * sets the layout and then builds the carousel, which asks viewListener to inflate each page from
 * layouts and to wire that page's skip text to onSkipButtonClick. That handler marks onboarding
 * finished, opens HomeActivity, reports the current page and closes this screen.
 */
package com.cylenia.android.pingdomapp.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.prime.R;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.CirclePageIndicator;
import com.synnapps.carouselview.ViewListener;

public class WhatsNewActivity extends Activity {
    private CarouselView carouselView;

    /**
     * The page count comes from this array's length, so adding a layout id adds a page. Each
     * layout needs a skip_text view, because setViewForPosition attaches the click handler to it
     * without a check.
     */
    int[] layouts = {R.layout.whatsnew};

    ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            View customView = getLayoutInflater().inflate(layouts[position], null);
            customView.findViewById(R.id.skip_text).setOnClickListener(view -> onSkipButtonClick(view));
            return customView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsnew);
        setupCarouselView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingClient.setPage("whats-new");
    }

    void setupCarouselView() {
        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.cylenia_mineshaft_gray));
        }

        carouselView = (CarouselView) findViewById(R.id.carouselView);
        carouselView.setPageCount(layouts.length);
        carouselView.setViewListener(viewListener);

        // The indicator lookup may return nothing, so it is checked for null before being hidden.
        CirclePageIndicator indicator = (CirclePageIndicator) carouselView.findViewById(R.id.indicator);
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
    }

    public void onSkipButtonClick(View v) {
        SettingsManager.getInstance().finishOnboarding(this);
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // The label is the current page index as text, for example "0" on the first page.
        TrackingClient.sendEvent("settings", "skip-pressed", "" + carouselView.getCurrentItem());
        this.finish();
    }
}
