/*
 * Shows a traceroute text in a screen with a toolbar and an up button. The startActivity helper
 * puts the text into the launch intent under EXTRA_TRACEROUTE, and onCreate reads it back from the
 * intent to fill the label.
 */
package com.cylenia.android.pingdomapp.ui.outagetimeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.activity.BaseActivity;
import com.cylenia.android.prime.R;

public class NewTracerouteActivity extends BaseActivity {

	/**
	 * Intent extra key, shared by startActivity when writing and onCreate when reading, so both
	 * must use this constant.
	 */
	private static final String EXTRA_TRACEROUTE = "traceroute";

	public static void startActivity(Context context, String traceroute) {
		Intent intent = new Intent(context, NewTracerouteActivity.class);
		intent.putExtra(EXTRA_TRACEROUTE, traceroute);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_traceroute);
		setupActionBar();

		String traceroute = getIntent().getStringExtra(EXTRA_TRACEROUTE);
		// Without the extra, getStringExtra returns null and the label keeps the text set by the
		// layout.
		if (traceroute != null) {
			CyleniaTextView label = (CyleniaTextView) findViewById(R.id.issue_details_tracerouteTextView);
			label.setText(traceroute);
		}
	}

	private void setupActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar can return null, so the up arrow is enabled only when a bar exists.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean visited = true;
		// The up button closes this screen rather than navigating to a parent; any other item goes
		// to the superclass, whose result is returned.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			visited = super.onOptionsItemSelected(item);
		}
		return visited;
	}
}
