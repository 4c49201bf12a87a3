/*
 * Help screen offering ways to reach support: by email, or by phone in three regions. onCreateView
 * builds a full-size container, inflates the layout into it and wires each entry's click to a
 * handler. onActivityCreated later sets the title and the Up button on the host's action bar. Each
 * handler builds an implicit intent and passes it to tryToStartActivityAndShowToastOnException,
 * which shows a toast instead of failing when no app can handle the intent. Only the email handler
 * sends a tracking event.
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

public class GetInTouchFragment extends BaseFragment {
    private static final String SUPPORT_MAIL = "support@helpdesk.example";
    private static final String PHONE_US = "+15555550100";
    private static final String PHONE_SE = "+465555550102";
    private static final String PHONE_UK = "+445555550101";

    public static GetInTouchFragment newInstance() {
        return new GetInTouchFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs once the host activity exists, so its support action bar can be read. The cast
        // in setupActionBar requires the host to be an AppCompatActivity.
        setupActionBar();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The four lookups depend on the inflated layout holding these ids. A missing id returns
        // null, and the matching setOnClickListener call below then throws.
        ViewGroup rootLayout = createRootLayout();
        View emailLayout = rootLayout.findViewById(R.id.get_in_touch_email_layout);
        View callUSLayout = rootLayout.findViewById(R.id.get_in_touch_call_us_layout);
        View callUKLayout = rootLayout.findViewById(R.id.get_in_touch_call_uk_layout);
        View callSELayout = rootLayout.findViewById(R.id.get_in_touch_call_se_layout);

        // Method references fit View.OnClickListener because each handler takes a single View. The
        // View argument is otherwise unused.
        emailLayout.setOnClickListener(this::onEmailClicked);
        callUSLayout.setOnClickListener(this::onCallUSClicked);
        callUKLayout.setOnClickListener(this::onCallUKClicked);
        callSELayout.setOnClickListener(this::onCallSEClicked);

        return rootLayout;
    }

    private RelativeLayout createRootLayout() {
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setBackgroundResource(R.color.screen_background);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // With attachToRoot set to true, the inflated views become children of rootLayout. That
        // lets the id lookups in onCreateView search from it.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_get_in_touch, rootLayout, true);
        return rootLayout;
    }

    private void setupActionBar() {
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Get in touch");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void onEmailClicked(View v) {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_MAIL));

        TrackingClient.sendEvent("settings", "email-cylenia", "");
        tryToStartActivityAndShowToastOnException(intent, R.string.toast_email_client_not_found);
    }

    public void onCallUSClicked(View v) {
        onCallClick(v, PHONE_US);
    }

    public void onCallUKClicked(View v) {
        onCallClick(v, PHONE_UK);
    }

    public void onCallSEClicked(View v) {
        onCallClick(v, PHONE_SE);
    }

    private void onCallClick(View v, String numberString) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);

        // Each region handler passes its own constant here, so the URI is the tel scheme followed
        // by that number.
        String toCall = "tel:" + numberString;
        callIntent.setData(Uri.parse(toCall));
        tryToStartActivityAndShowToastOnException(callIntent, R.string.toast_phone_app_not_found);
    }

    private void tryToStartActivityAndShowToastOnException(Intent intent, int errorStringResourceId) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The message is resolved only on failure, and a separate resource is used for email
            // and for phone, so the user learns which kind of app is missing.
            Toast.makeText(getContext(), getResources().getString(errorStringResourceId), Toast.LENGTH_SHORT).show();
        }
    }
}
