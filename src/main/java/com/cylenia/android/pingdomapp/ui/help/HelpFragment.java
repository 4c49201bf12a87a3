/*
 * Shows the help screen. A full-size layout built in code holds the inflated help content, and its
 * three rows open the get-in-touch screen, the FAQ page or the terms page. The two web rows send a
 * tracking event first, then launch a view intent and show a short toast if no app can handle it.
 * The action bar gets an up button and a title once the activity exists, and the tracking page is
 * set again on each resume.
 */
package com.cylenia.android.pingdomapp.ui.help;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.ui.BaseFragment;
import com.cylenia.android.prime.R;

public class HelpFragment extends BaseFragment {
    public static final String TAG = HelpFragment.class.getName();
    private static final String FAQ_URL = "https://help.vendor.example";

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is done here rather than in onCreateView because it needs the host activity's
        // support action bar; the cast requires the host to be an AppCompatActivity.
        setupActionBar();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup rootLayout = createRootLayout();

        // These ids are looked up inside the inflated help layout, so that layout must contain all
        // three or the listener calls below would hit a null view.
        View getInTouchLayout = rootLayout.findViewById(R.id.help_get_in_touch_layout);
        View faqLayout = rootLayout.findViewById(R.id.help_faq_layout);
        View termsLayout = rootLayout.findViewById(R.id.help_terms_layout);

        getInTouchLayout.setOnClickListener(this::onGetInTouchClicked);
        faqLayout.setOnClickListener(this::onFaqButtonClicked);
        termsLayout.setOnClickListener(this::onTermsOfServicesClicked);

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from the browser or a pushed screen records
        // this page again.
        TrackingClient.setPage("help-and-support");
    }

    private RelativeLayout createRootLayout() {
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setBackgroundResource(R.color.screen_background);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // attachToRoot is true, so the inflated content is added as a child of the RelativeLayout
        // and the RelativeLayout is what gets returned.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_help, rootLayout, true);
        return rootLayout;
    }

    private void setupActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // With no action bar, nothing is configured and the screen still shows.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(false);

            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Help & Support");
        }
    }

    public void onFaqButtonClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FAQ_URL));

        TrackingClient.sendEvent("settings", "open-support-page", "");
        tryToStartActivityAndShowToastOnException(intent, R.string.toast_web_browser_not_found);
    }

    public void onGetInTouchClicked(View v) {
        // Navigation goes through the host's child-fragment stack, so no intent or tracking event
        // is involved here.
        getFragmentActivity().pushChildFragment(GetInTouchFragment.newInstance());
    }

    public void onTermsOfServicesClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_tos)));

        TrackingClient.sendEvent("settings", "tos-url", "");
        tryToStartActivityAndShowToastOnException(intent, R.string.toast_web_browser_not_found);
    }

    /**
     * Only ActivityNotFoundException is caught; the toast text is read from the given string
     * resource.
     */
    private void tryToStartActivityAndShowToastOnException(Intent intent, int errorStringResourceId) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getResources().getString(errorStringResourceId), Toast.LENGTH_SHORT).show();
        }
    }
}
