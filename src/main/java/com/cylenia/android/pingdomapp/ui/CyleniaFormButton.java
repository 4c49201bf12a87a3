/*
 * Compound button laid out horizontally as three children: a fixed-width icon cell, a weighted
 * label that takes the remaining width, and a fixed-width trailing cell. init reads the styled
 * attributes once and passes them to the three create methods. Each child gets a StateListDrawable
 * background and mirrors the parent's pressed and focused state, so the whole row changes colour
 * together. positionType picks which outer corners of the two end cells are rounded, so several
 * buttons can stack as one rounded group.
 */
package com.cylenia.android.pingdomapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.pingdomapp.utility.ViewUtil;
import com.cylenia.android.prime.R;

/**
 * Form button made of a decor icon, a centered label and a trailing padding view.
 */
public class CyleniaFormButton extends LinearLayout {

	/**
	 * Colour for the pressed and focused states; it is set in init before the child views are
	 * built, because every create method reads it.
	 */
	int mPressedColor;

	public CyleniaFormButton(Context context) {
	    this(context, null);
	}
	
	public CyleniaFormButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The two-argument constructor does not chain to the three-argument one, so init is called
		// from both, with defStyle 0 or the given style.
		init(context, attrs, 0);
	}

	public CyleniaFormButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CyleniaFormButton, defStyle, 0);

		// Read the custom XML attributes.
        int positionType = a.getInteger(R.styleable.CyleniaFormButton_positionType, 0);
        // Read as a pixel offset; with the default of 0, every position gets square corners.
        int cornerRadiusInPx = a.getDimensionPixelOffset(R.styleable.CyleniaFormButton_cornerRadius, 0);
        int font = a.getInteger(R.styleable.CyleniaFormButton_fontFace, 0);
        // The fallback is 12 raw pixels, not 12 sp, because the value is later applied with
        // COMPLEX_UNIT_PX.
        int textSize = a.getDimensionPixelSize(R.styleable.CyleniaFormButton_android_textSize, 12);
        int textColor = a.getColor(R.styleable.CyleniaFormButton_android_textColor, context.getResources().getColor(android.R.color.white));
        int bkgColor = a.getColor(R.styleable.CyleniaFormButton_backgroundColor, context.getResources().getColor(R.color.gray));
        mPressedColor = a.getColor(R.styleable.CyleniaFormButton_pressedColor, context.getResources().getColor(R.color.gray));
        Drawable decorIcon = a.getDrawable(R.styleable.CyleniaFormButton_decorIcon);
		String text = a.getString(R.styleable.CyleniaFormButton_android_text);

		// Cleanup.
		a.recycle();

		// Setup this layout : put everything in a horizontal LinearLayout
        this.setOrientation(HORIZONTAL);

		// Create & add the inner views.
        addView(createLeftDecorView(decorIcon, bkgColor, positionType, cornerRadiusInPx));
		// Child order from left to right is icon cell, label, trailing cell; the two corner-radius
		// builders assume this order.
		addView(createTextView(bkgColor, textSize, textColor, font, positionType, cornerRadiusInPx, text));
        addView(createRightView(bkgColor, positionType, cornerRadiusInPx));
	}

    @SuppressLint("NewApi")
    private ImageView createLeftDecorView(Drawable decorIcon, int bkgColor, int positionType, int cornerRadiusInPx) {
        ImageView v = new ImageView(getContext());
        // The icon cell is 50 dp wide and fills the row height; the 1 dp right margin is added
        // only when an icon exists, separating the icon from the label.
        LayoutParams lp = new LayoutParams(Utility.dipToPx(getContext(), 50), LayoutParams.MATCH_PARENT);
        if (decorIcon != null) {
            lp.rightMargin = Utility.dipToPx(getContext(), 1);
        }
        v.setLayoutParams(lp);

        float[] radii = createDecorIconCornerRadii(positionType, cornerRadiusInPx);

        // Create a state drawable.
        StateListDrawable std = new StateListDrawable();

        // Pressed drawable.
        PaintDrawable pp = new PaintDrawable(mPressedColor);
        pp.setCornerRadii(radii);
        // Pressed and focused share one drawable. The empty state set added last matches any
        // state, so it must come after the specific ones or it would always win.
        std.addState(new int[] { android.R.attr.state_pressed}, pp);

        // Focused drawable.
        std.addState(new int[] { android.R.attr.state_focused }, pp);

        // Normal drawable.
        PaintDrawable p = new PaintDrawable(bkgColor);
        p.setCornerRadii(radii);
        std.addState(new int[] { }, p);

        // Apply the state drawable.
        ViewUtil.compatSetBackgroundDrawable(v, std);

        v.setImageDrawable(decorIcon);
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A press on the whole LinearLayout then shows this child's pressed background too.
        v.setDuplicateParentStateEnabled(true);
        
        return v;
    }
    
	@SuppressLint("NewApi")
    private TextView createTextView(int bkgColor, int textSize, int textColor, int font,
        int positionType, int cornerRadiusInPx, String text)  {
		TextView textview = new TextView(getContext());
		// Width 0 with weight 1 makes the label take all the width left after the two 50 dp cells.
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		textview.setLayoutParams(lp);
		
        StateListDrawable std = new StateListDrawable();
        // Plain ColorDrawables with no corner radii, since the label sits between the end cells
        // and touches no outer corner of the row.
        std.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(mPressedColor));
        std.addState(new int[] { android.R.attr.state_focused },
                new ColorDrawable(mPressedColor));
        std.addState(new int[] { }, new ColorDrawable(bkgColor));
        ViewUtil.compatSetBackgroundDrawable(textview, std);
		
		textview.setMaxLines(1);
		textview.setSingleLine(true);
		textview.setDuplicateParentStateEnabled(true);
		textview.setGravity(Gravity.CENTER);
		textview.setText(text);
		// textSize is already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX keeps it
		// from being scaled a second time.
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textview.setTextColor(textColor);
		textview.setTypeface(CyleniaTypeface.getInstance(getContext())
				.getTypeface(font));

		return textview;
	}

	@SuppressLint("NewApi")
    private View createRightView(int bkgColor, int positionType, int cornerRadiusInPx) {
        // A background-only cell with no image that balances the 50 dp icon cell, so the label
        // stays centred in the row.
        View v = new ImageView(getContext());
        v.setLayoutParams(new LayoutParams(Utility.dipToPx(getContext(), 50), LayoutParams.MATCH_PARENT));

        float[] radii = createPaddingViewCornerRadii(positionType, cornerRadiusInPx);

        StateListDrawable std = new StateListDrawable();

        // Pressed-state drawable
        PaintDrawable pp = new PaintDrawable(mPressedColor);
        pp.setCornerRadii(radii);
        // Unlike the icon cell, pressed and focused each get their own PaintDrawable, with the
        // same colour and radii.
        std.addState(new int[] {
                android.R.attr.state_pressed
        }, pp);

        // Focused-state drawable
        PaintDrawable pf = new PaintDrawable(mPressedColor);
        pf.setCornerRadii(radii);
        std.addState(new int[] {
                android.R.attr.state_focused
        }, pf);

        // Normal-state drawable
        PaintDrawable p = new PaintDrawable(bkgColor);
        p.setCornerRadii(radii);
        std.addState(new int[] {}, p);

        // Apply the state drawable
        ViewUtil.compatSetBackgroundDrawable(v, std);

        v.setDuplicateParentStateEnabled(true);

        return v;
	}

    /**
     * Radii come as four x/y pairs in the order PaintDrawable expects: top-left, top-right,
     * bottom-right, bottom-left. The icon cell sits at the left edge, so only left corners are
     * ever rounded: TOP rounds top-left, BOTTOM bottom-left, MIDDLE none, and any other value
     * both.
     */
    private float[] createDecorIconCornerRadii(int positionType, int cornerRadiusInPx) {
        float[] radii;
        switch (positionType) {
            case 0: // TOP
                radii = new float[] {
                        cornerRadiusInPx,
                        cornerRadiusInPx,
                        0, 0,
                        0, 0,
                        0, 0
                };
                break;
            case 1: // MIDDLE
                radii = new float[] {
                        0, 0,
                        0, 0,
                        0, 0,
                        0, 0
                };
                break;
            case 2: // BOTTOM
                radii = new float[] {
                        0, 0,
                        0, 0,
                        0, 0,
                        cornerRadiusInPx,
                        cornerRadiusInPx
                };
                break;
            // Any positionType other than 0, 1 or 2 lands here, including values outside the
            // declared set.
            default: // STANDALONE
                radii = new float[] {
                        cornerRadiusInPx,
                        cornerRadiusInPx,
                        0, 0,
                        0, 0,
                        cornerRadiusInPx,
                        cornerRadiusInPx
                };
                break;
        }
        return radii;
    }

    /**
     * Mirror of the icon cell for the right edge: TOP rounds top-right (indices 2-3), BOTTOM
     * bottom-right (4-5), MIDDLE none, and anything else both right corners. Example with radius 8
     * and position 2: {0,0,0,0,8,8,0,0}.
     */
    private float[] createPaddingViewCornerRadii(int positionType, int cornerRadiusInPx) {
        float[] radii;
        switch (positionType) {
            case 0: // TOP
                radii = new float[] {
                        0, 0,
                        cornerRadiusInPx, cornerRadiusInPx,
                        0, 0,
                        0, 0
                };
                break;
            case 1: // MIDDLE
                radii = new float[] {
                        0, 0,
                        0, 0,
                        0, 0,
                        0, 0
                };
                break;
            case 2: // BOTTOM
                radii = new float[] {
                        0, 0,
                        0, 0,
                        cornerRadiusInPx, cornerRadiusInPx,
                        0, 0
                };
                break;
            default: // STANDALONE
                radii = new float[] {
                        0, 0,
                        cornerRadiusInPx,
                        cornerRadiusInPx,
                        cornerRadiusInPx,
                        cornerRadiusInPx,
                        0, 0
                };
                break;
        }
        return radii;
    }
}
