/*
 * Placeholder for an outage list with nothing to show. It inflates two overlapping panels, one for
 * "no checks" and one for "no outages", and shows at most one of them. Callers choose a state
 * through showBlank, showNoChecks or showNoOutages; each records the mode and sets the visibility
 * of both panels. The mode is stored in a SavedState parcel on save, and on restore show replays
 * the matching method so the same panel comes back after recreation.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

public class EmptyOutagesLayout extends FrameLayout {

	/**
	 * Mode codes stored in mVisibilityMode and parcelled in SavedState. They must stay distinct
	 * and match the cases in show.
	 */
	private static final int VISIBLE_BLANK = 0;
	private static final int VISIBLE_NO_CHECKS = 1;
	private static final int VISIBLE_NO_OUTAGES = 2;

	private View mNoChecksView;
	private View mNoOutagesView;
	private int mVisibilityMode;

	/**
	 * Only this code-created variant sets its own full-size layout params and background; the XML
	 * constructors take these from attributes.
	 */
	public EmptyOutagesLayout(Context context) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundResource(R.color.screen_background);
		init();
	}

	public EmptyOutagesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmptyOutagesLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor ends here. outages_empty must supply all six ids looked up below; titles
	 * get the bold face and descriptions the roman one.
	 */
	private void init() {
		inflate(getContext(), R.layout.outages_empty, this);
		mNoChecksView = findViewById(R.id.no_checks);
		mNoOutagesView = findViewById(R.id.no_outages);
		CyleniaTypeface tf = CyleniaTypeface.getInstance(getContext());
		TextView noChecksTitleView = (TextView) findViewById(R.id.no_checks_title);
		noChecksTitleView.setTypeface(tf.bold());
		TextView noChecksDescriptionView = (TextView) findViewById(R.id.no_checks_description);
		noChecksDescriptionView.setTypeface(tf.roman());
		TextView noOutagesTitleView = (TextView) findViewById(R.id.no_outages_title);
		noOutagesTitleView.setTypeface(tf.bold());
		TextView noOutagesDescriptionView = (TextView) findViewById(R.id.no_outages_description);
		noOutagesDescriptionView.setTypeface(tf.roman());
	}

	public void showBlank() {
		mVisibilityMode = VISIBLE_BLANK;
		// INVISIBLE rather than GONE, so both panels keep their space in the layout.
		mNoChecksView.setVisibility(View.INVISIBLE);
		mNoOutagesView.setVisibility(View.INVISIBLE);
	}

	public void showNoChecks() {
		mVisibilityMode = VISIBLE_NO_CHECKS;
		mNoChecksView.setVisibility(View.VISIBLE);
		mNoOutagesView.setVisibility(View.INVISIBLE);
	}

	public void showNoOutages() {
		mVisibilityMode = VISIBLE_NO_OUTAGES;
		mNoChecksView.setVisibility(View.INVISIBLE);
		mNoOutagesView.setVisibility(View.VISIBLE);
	}

	/**
	 * A mode that matches no case falls through the switch and leaves the panels as they are.
	 */
	private void show() {
		switch (mVisibilityMode) {
			case VISIBLE_BLANK:
				showBlank();
				break;
			case VISIBLE_NO_CHECKS:
				showNoChecks();
				break;
			case VISIBLE_NO_OUTAGES:
				showNoOutages();
				break;
		}
	}

	@Override protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, mVisibilityMode);
	}

	@Override protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from onSaveInstanceState above. The super state is
		// restored before the mode is applied.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		mVisibilityMode = savedState.getMode();
		show();
	}

	protected static class SavedState extends BaseSavedState {

		private final int mVisibilityMode;

		private SavedState(Parcelable superState, int mode) {
			super(superState);
			mVisibilityMode = mode;
		}

		/**
		 * Reads in the order writeToParcel writes: the superclass data first, then the mode int.
		 */
		private SavedState(Parcel in) {
			super(in);
			mVisibilityMode = in.readInt();
		}

		public int getMode() {
			return mVisibilityMode;
		}

		@Override public void writeToParcel(Parcel destination, int flags) {
			super.writeToParcel(destination, flags);
			destination.writeInt(mVisibilityMode);
		}

		public static final Parcelable.Creator<SavedState> CREATOR
				= new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
