/*
 * Fills the header row of the check details screen from one Check with a status icon, the check
 * name in bold and its formatted type in regular weight. setView takes the inflated row and looks
 * up the views. It applies fonts and binds data when a check is present. It then registers a
 * one-shot pre-draw listener that may narrow both labels to a width Utility derives from the
 * container and the spinner.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.UiUtils;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

public class CheckDetailsHeaderCell {

	private Check mCheck;

	private RelativeLayout mCheckDetailsHeaderContainer;
	private CyleniaTextView mCheckName;
	private View mCheckStatusIcon;
	private CyleniaTextView mCheckType;
	private Spinner mSpinner;

	/**
	 * Scratch values used only inside the pre-draw listener, reused for both labels in turn.
	 */
	private int widthOld, widthNew;

	public CheckDetailsHeaderCell(Check check, Spinner spinner) {

		mCheck = check;
		mSpinner = spinner;
	}

	public void setView(final Context context, View convertView) {

		findViewsById(convertView);

		setTypefaceToTextViews(context);

		// With no check, the labels and icon keep their inflated contents, but the width listener
		// below is still registered.
		if (mCheck != null) {
			String checkStatus = mCheck.getStatus();
			setCheckStatusIcon(checkStatus);

			mCheckName.setText(mCheck.getName());
			mCheckType.setText(UiUtils.formatCheckTypeName(mCheck));
		}

		// Truncate the check name and/or type name if they don't fit on screen
		mCheckName.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				// Pre-draw runs after layout, so getWidth returns the measured width rather than
				// 0.
				widthOld = mCheckName.getWidth();
				widthNew = Utility.getTruncatedWidth(mCheckDetailsHeaderContainer, null, null, mSpinner);

				// Labels are only ever narrowed, never widened: a 400 px label with a computed 300
				// becomes 300, while a computed 500 leaves it at 400.
				if (widthNew < widthOld) {
					mCheckName.setWidth(widthNew);
				}

				widthOld = mCheckType.getWidth();
				// Same arguments as the name label, so both labels are held to the same limit.
				widthNew = Utility.getTruncatedWidth(mCheckDetailsHeaderContainer, null, null, mSpinner);

				if (widthNew < widthOld) {
					mCheckType.setWidth(widthNew);
				}

				// Removing itself makes the adjustment run once instead of before every frame;
				// returning true lets this draw go ahead.
				mCheckName.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}

	private void setCheckStatusIcon(String checkStatus) {

		// Status strings are matched against the enum's toString form; any other value gets the
		// unknown icon.
		if (checkStatus.equals(Check.CheckStatus.STATUS_DOWN.toString())) {
			mCheckStatusIcon.setBackgroundResource(R.mipmap.icon_check_down);
		} else if (checkStatus.equals(Check.CheckStatus.STATUS_UP.toString())) {
			mCheckStatusIcon.setBackgroundResource(R.mipmap.icon_check_up);
		} else if (checkStatus.equals(Check.CheckStatus.STATUS_PAUSED.toString())) {
			mCheckStatusIcon.setBackgroundResource(R.mipmap.icon_check_paused);
		} else {
			mCheckStatusIcon.setBackgroundResource(R.mipmap.icon_check_unknown);
		}
	}

	/**
	 * Must run before the other setup steps, since every view field is null until set here; the
	 * casts expect these layout types.
	 */
	private void findViewsById(View convertView) {

		mCheckDetailsHeaderContainer = (RelativeLayout) convertView.findViewById(R.id.check_details_header_container);
		mCheckStatusIcon = convertView.findViewById(R.id.check_status_icon);
		mCheckName = (CyleniaTextView) convertView.findViewById(R.id.check_name);
		mCheckType = (CyleniaTextView) convertView.findViewById(R.id.check_type);
	}

	private void setTypefaceToTextViews(Context context) {

		CyleniaTypeface cyleniaTf = CyleniaTypeface.getInstance(context);

		mCheckName.setTypeface(cyleniaTf.bold());
		mCheckType.setTypeface(cyleniaTf.roman());
	}
}
