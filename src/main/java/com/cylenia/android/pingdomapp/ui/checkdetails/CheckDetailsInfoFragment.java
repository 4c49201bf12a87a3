/*
 * Shows one monitoring check's name, interval, type, target, active state and tags in a retained
 * fragment. The update method stores the check and tags and, once the fragment is attached, binds
 * the views and sets the active toggle. onCreateView calls it with the freshly inflated view;
 * other callers may pass null so that getView() is used instead. A one-shot pre-draw listener then
 * wraps tag chips into rows and narrows the value labels, because both steps need widths that
 * exist only after layout. Toggle changes go to the hosting activity, so that activity must
 * implement CompoundButton.OnCheckedChangeListener or the cast throws ClassCastException.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.model.Account;
import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.CheckTag;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.ui.activity.BaseTrackingFragment;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class CheckDetailsInfoFragment extends BaseTrackingFragment {

	public static final String TAG = CheckDetailsInfoFragment.class.getSimpleName();

	private Check mCheck;
	private List<CheckTag> mCheckTags;

	private TextView mCheckNameLabel;
	private TextView mCheckNameValue;

	private TextView mCheckIntervalLabel;
	private TextView mCheckIntervalValue;

	private TextView mCheckTypeLabel;
	private TextView mCheckTypeValue;
	private TextView mCheckTargetLabel;
	private TextView mCheckTargetValue;

	private LinearLayout mContainer;
	private LinearLayout mTagsContainer;

	/**
	 * Scratch widths reused for each value label in onPreDraw: the label's current width, then the
	 * width computed for it by Utility.getTruncatedWidth.
	 */
	int mWidthOld, mWidthNew;

	@Inject CyleniaClient cyleniaClient;

	public CheckDetailsInfoFragment() {

		// Inject dependencies
		CyleniaApplication.getDaggerComponent().inject(this);

		// The retained instance survives configuration changes, so mCheck and mCheckTags are still
		// set when onCreateView rebinds them to the new view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.check_details_info_fragment, container, false);
		update(v, mCheck, mCheckTags);

		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		// When this page becomes visible while already resumed, onResume is run again so the
		// page-selection event is still sent.
		if (isVisibleToUser && isResumed()) {
			onResume();
		}
	}

	@Override
	public void onResume() {

		// The tracking event is sent only while this page is visible, not for a page that is
		// resumed but off screen.
		if (isFragmentVisible()) {
			sendEvent("check", "current-selected-page", getString(R.string.check_details_check_info));
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	public void update(View view, Check check, List<CheckTag> tags) {

		mCheck = check;
		// Null tags become an empty list, so addCheckTags can loop over them without a null check.
		mCheckTags = (tags == null) ? new ArrayList<CheckTag>() : tags;

		// Before the fragment is attached only the data is stored. The views are bound later, when
		// onCreateView passes the stored fields back in.
		if (isAdded()) {

			View convertView = view;
			if (convertView == null) {
				convertView = getView();
			}

			mCheckNameLabel = (TextView) convertView.findViewById(R.id.check_name_label);
			mCheckNameValue = (TextView) convertView.findViewById(R.id.check_name_value);

			mCheckIntervalLabel = (TextView) convertView.findViewById(R.id.check_interval_label);
			mCheckIntervalValue = (TextView) convertView.findViewById(R.id.check_interval_value);

			mCheckTypeLabel = (TextView) convertView.findViewById(R.id.check_type_label);
			mCheckTypeValue = (TextView) convertView.findViewById(R.id.check_type_value);

			mCheckTargetLabel = (TextView) convertView.findViewById(R.id.check_target_label);
			mCheckTargetValue = (TextView) convertView.findViewById(R.id.check_target_value);

			mContainer = (LinearLayout) convertView.findViewById(R.id.container);
			
			mTagsContainer = (LinearLayout) mContainer.findViewById(R.id.tags_container);

			final TextView checkIsActiveLabel = (TextView) convertView.findViewById(R.id.check_is_active_label);
			final ToggleButton isActiveToggleButton = (ToggleButton) convertView.findViewById(R.id.check_is_active_toggle);

			if (mCheck != null) {

				mCheckNameValue.setText(mCheck.getName());

				updateCheckIntervalValue();

				mCheckTypeValue.setText(mCheck.getType().toUpperCase(Locale.US));

				mCheckTargetValue.setText(mCheck.getHostname());

				// The listener is detached before setChecked, so setting the state from code does
				// not reach the activity as if the user had toggled.
				isActiveToggleButton.setOnCheckedChangeListener(null);
				// Only the paused status turns the toggle off. Any other status shows it as
				// active.
				if (mCheck.getStatus().equals(Check.CheckStatus.STATUS_PAUSED.toString())) {
					isActiveToggleButton.setChecked(false);
				} else {
					isActiveToggleButton.setChecked(true);
				}
			}

			// The listener is attached again even when there is no check, so user toggles always
			// reach the activity.
			isActiveToggleButton.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) getActivity());

			Account acc = cyleniaClient.getCurrentAccount();
			// Users can change the toggle only when the current account is not restricted and has
			// access.
			isActiveToggleButton.setEnabled(!acc.isRestricted() && acc.hasAccess());

			// Add the tags and truncate the values if they don't fit on screen
			mContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {

					// Tags are laid out here and not at bind time, because
					// populateLayoutWithTagViews needs the container's real width, which is zero
					// before layout.
					addCheckTags();

					mWidthOld = mCheckNameValue.getWidth();
					mWidthNew = Utility.getTruncatedWidth(mContainer, mCheckNameLabel, null, null);

					// Labels only ever shrink. For example, old 300 and new 240 sets the width to
					// 240, while new 320 leaves the label at 300.
					if (mWidthNew < mWidthOld) {
						mCheckNameValue.setWidth(mWidthNew);
					}

					mWidthOld = mCheckIntervalValue.getWidth();
					mWidthNew = Utility.getTruncatedWidth(mContainer, mCheckIntervalLabel, null, null);

					if (mWidthNew < mWidthOld) {
						mCheckIntervalValue.setWidth(mWidthNew);
					}

					mWidthOld = mCheckTypeValue.getWidth();
					mWidthNew = Utility.getTruncatedWidth(mContainer, mCheckTypeLabel, null, null);

					if (mWidthNew < mWidthOld) {
						mCheckTypeValue.setWidth(mWidthNew);
					}

					mWidthOld = mCheckTargetValue.getWidth();
					mWidthNew = Utility.getTruncatedWidth(mContainer, mCheckTargetLabel, null, null);

					if (mWidthNew < mWidthOld) {
						mCheckTargetValue.setWidth(mWidthNew);
					}

					// The listener removes itself so this runs once per update. Returning true
					// lets the frame be drawn.
					mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
		}
	}

	private void addCheckTags() {

		List<View> tagViews = new ArrayList<View>();

		for (CheckTag ct : mCheckTags) {
			tagViews.add(createCheckTagView(ct, getActivity()));

		}

		populateLayoutWithTagViews(mTagsContainer, tagViews, getActivity());
	}

	private void populateLayoutWithTagViews(LinearLayout linearLayout, List<View> tagViews, Context context) {

		// Earlier rows are cleared so that repeated updates do not stack duplicate tags.
		linearLayout.removeAllViews();

		int maxWidth = linearLayout.getWidth();

		LinearLayout row = new LinearLayout(context);
		row.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		row.setGravity(Gravity.LEFT);
		row.setOrientation(LinearLayout.HORIZONTAL);

		int margin = Utility.dipToPx(context, 2);

		int widthSoFar = 0;

		for (int i = 0; i < tagViews.size(); i++) {
			LinearLayout tagCell = new LinearLayout(context);
			tagCell.setOrientation(LinearLayout.HORIZONTAL);
			tagCell.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			tagCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// measure(0, 0) passes UNSPECIFIED specs, which gives the view's natural size
			// unbounded by any parent.
			tagViews.get(i).measure(0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tagViews.get(i).getMeasuredWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			tagCell.addView(tagViews.get(i), params);
			tagCell.measure(0, 0);
			widthSoFar += tagCell.getMeasuredWidth();
			// A row wraps once the running width reaches the container width. Example: with
			// maxWidth 300 and cells of 120, 120 and 100, the sums are 120 and 240, then 340. The
			// third cell starts a new row and widthSoFar becomes 100.
			if (widthSoFar >= maxWidth) {

				linearLayout.addView(row);

				row = new LinearLayout(context);
				row.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.LEFT);

				// A cell that starts a new row gets explicit params of its measured size. Cells
				// added to the current row keep their AbsListView params.
				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(tagCell.getMeasuredWidth(), tagCell.getMeasuredHeight());
				row.addView(tagCell, rowParams);

				widthSoFar = tagCell.getMeasuredWidth();

			} else {
				row.addView(tagCell);
			}
		}

		// The last row is always added, even when there are no tags and the row is empty.
		linearLayout.addView(row);
	}

	private void updateCheckIntervalValue() {
		
		// A null resolution shows an empty value. A resolution of 5 shows "5 min".
		if (mCheck.getResolutionInMinutes() != null) {
			mCheckIntervalValue.setText(mCheck.getResolutionInMinutes() + " min");
		} else {
			mCheckIntervalValue.setText("");
		}
	}

	/**
	 * Builds one tag chip: a count on the left and a name on the right, with user tags styled
	 * differently from all other types. It inflates with a null parent, so the XML root's layout
	 * params are dropped, and the caller sets the params when it places the chip.
	 */
	private static View createCheckTagView(final CheckTag checkTag, Activity activity) {

		// Check tag view
		View checkTagView = activity.getLayoutInflater().inflate(R.layout.check_tag, null);

		// Retrieve tag components
		TextView count = (TextView) checkTagView.findViewById(R.id.count);
		TextView name = (TextView) checkTagView.findViewById(R.id.name);

		count.setTypeface(CyleniaTypeface.getInstance(activity).roman());
		name.setTypeface(CyleniaTypeface.getInstance(activity).roman());

		// Set color of tag dependent on user or auto tag.
		if (checkTag.getType() == CheckTag.TagType.TagTypeUser) {
			count.setBackgroundResource(R.drawable.sh_check_tag_user_left);
			name.setBackgroundResource(R.drawable.sh_check_tag_user_right);
		} else {
			count.setBackgroundResource(R.drawable.sh_check_tag_auto_left);
			name.setBackgroundResource(R.drawable.sh_check_tag_auto_right);
		}

		// Set values
		count.setText(String.valueOf(checkTag.getCount()));
		name.setText(checkTag.getName());

		return checkTagView;
	}

}
