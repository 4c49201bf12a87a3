/*
 * Form input row built in code as three horizontal cells: a fixed-width decor icon, a weighted
 * EditText and a fixed-width clear button. init stores the styled attributes in fields first,
 * because the create methods and both corner-radius builders read those fields. The clear button
 * shows its icon only while the EditText has focus, and empties the text when tapped. Callers fill
 * and read the text through setText and getText. postShowKeyboard hands focusing and opening the
 * soft keyboard to the EditText's message queue.
 */
package com.cylenia.android.pingdomapp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.pingdomapp.utility.ViewUtil;
import com.cylenia.android.prime.R;

/**
 * This is form input field
 */
public class CyleniaFormField extends LinearLayout {

    // Layout constants
    //
    private static final int DECOR_ICON_SIZE_IN_DP = 50;
    /**
     * Left margin on the EditText, which leaves a 1 dp gap between it and the decor icon.
     */
    private static final int SPACER_MARGIN_IN_DP = 1;

    // Resources
    //
    private Drawable mDecorIcon;
    /**
     * Drawn on the clear button only while the EditText is focused; it may be null if the
     * attribute is absent.
     */
    private Drawable mCancelIcon;
    private int mBackgroundColor;
    /**
     * 0 is TOP, 1 MIDDLE, 2 BOTTOM, and anything else STANDALONE; the value chooses which outer
     * corners of the two end cells are rounded.
     */
    private int mPositionType;
    private int mCornerRadiusInPx;
    private int mInputType;

    // Views
    //
    private EditText mEditText;
    private ImageButton mCancelButton;

    public CyleniaFormField(Context context) {
        this(context, null);
    }

    public CyleniaFormField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CyleniaFormField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Load attributes.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CyleniaFormField, defStyle, 0);

        // Read the custom XML attributes.
        mBackgroundColor = a.getColor(R.styleable.CyleniaFormField_backgroundColor, Color.BLUE);
        mPositionType = a.getInteger(R.styleable.CyleniaFormField_positionType, 0);
        mCornerRadiusInPx = a.getDimensionPixelOffset(R.styleable.CyleniaFormField_cornerRadius, 0);
        mDecorIcon = a.getDrawable(R.styleable.CyleniaFormField_decorIcon);
        mCancelIcon = a.getDrawable(R.styleable.CyleniaFormField_cancelIcon);
        // Defaults to plain text input when android:inputType is not set.
        mInputType = a.getInt(R.styleable.CyleniaFormField_android_inputType, InputType.TYPE_CLASS_TEXT);
        int font = a.getInteger(R.styleable.CyleniaFormField_fontFace, 0);
        // 12 is a raw pixel fallback, matching the COMPLEX_UNIT_PX unit used when the size is
        // applied below.
        int textSize = a.getDimensionPixelSize(R.styleable.CyleniaFormField_android_textSize, 12);
        // The text and hint colours fall back to white, and the background to Color.BLUE, when
        // their attributes are missing.
        int textColor = a.getColor(R.styleable.CyleniaFormField_android_textColor, context.getResources().getColor(android.R.color.white));
        int textHintColor = a.getColor(R.styleable.CyleniaFormField_android_textColorHint, context.getResources().getColor(android.R.color.white));
        String hint = a.getString(R.styleable.CyleniaFormField_android_hint);

        // Cleanup.
        a.recycle();

        // Setup this layout : put everything in a horizontal LinearLayout
        this.setOrientation(HORIZONTAL);

        // The EditText is built before the other cells but added between the icon and the clear
        // button. Its focus listener reads mCancelButton, which createCancelButton assigns before
        // init returns.
        mEditText = createEditText();
        addView(createDecorIcon());
        addView(mEditText);
        addView(createCancelButton());

        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mEditText.setTextColor(textColor);
        mEditText.setEllipsize(TextUtils.TruncateAt.END);
        mEditText.setHintTextColor(textHintColor);
        mEditText.setHint(hint);
        mEditText.setTypeface(CyleniaTypeface.getInstance(getContext()).getTypeface(font));
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void postShowKeyboard() {
        // Posted to the EditText's queue rather than run inline, so the focus request and keyboard
        // call happen on a later pass of the UI thread.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is a request the system may decline; if the service is null, no
                // keyboard is shown.
                if (imm != null)
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Returns the EditText's live Editable, so changes made through it alter the field directly.
     */
    public Editable getText() {
        return mEditText.getText();
    }


    // Views construction
    //
    private ImageView createDecorIcon() {
        ImageView decorIcon = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(Utility.dipToPx(getContext(), DECOR_ICON_SIZE_IN_DP),
                LayoutParams.MATCH_PARENT);
        decorIcon.setLayoutParams(lp);

        PaintDrawable decorBackground = new PaintDrawable(mBackgroundColor);
        // Only left corners are rounded, mirroring the clear button's right corners, so stacked
        // fields can form one rounded block.
        decorBackground.setCornerRadii(createDecorIconCornerRadii(mPositionType));

        ViewUtil.compatSetBackgroundDrawable(decorIcon, decorBackground);

        // Fields without an id have no resource entry name.
        String name = this.getId() != View.NO_ID
                ? CyleniaFormField.this.getResources().getResourceEntryName(this.getId())
                : null;
        // The id's resource entry name picks the icon. Fields whose ids are named email_form_field
        // or password_form_field, in any letter case, get fixed mail or password images drawn
        // centred and unscaled; all others use the decorIcon attribute scaled to fit.
        if ((name != null) && ((name.equalsIgnoreCase("email_form_field")))) {
            decorIcon.setImageResource(R.drawable.new_signup_ico_mail);
            decorIcon.setScaleType(ImageView.ScaleType.CENTER);
        } else if ((name != null) && (name.equalsIgnoreCase("password_form_field"))) {
            decorIcon.setImageResource(R.drawable.new_signup_ico_password);
            decorIcon.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            decorIcon.setImageDrawable(mDecorIcon);
            decorIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        return decorIcon;
    }

    private EditText createEditText() {
        EditText edittext = new EditText(getContext());

        // Separator
        //
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        lp.leftMargin = Utility.dipToPx(getContext(), SPACER_MARGIN_IN_DP);
        edittext.setLayoutParams(lp);

        // A flat colour with no corner radii, since the middle cell never touches an outer corner
        // of the row.
        edittext.setBackgroundColor(mBackgroundColor);
        edittext.setMaxLines(1);
        edittext.setSingleLine(true);
        edittext.setInputType(mInputType);
        edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Losing focus removes the image, but the button stays in place and stays
                    // clickable.
                    mCancelButton.setImageDrawable(mCancelIcon);
                } else {
                    mCancelButton.setImageDrawable(null);
                }
            }
        });

        return edittext;
    }

    private ImageButton createCancelButton() {
        mCancelButton = new ImageButton(getContext());
        LayoutParams lp = new LayoutParams(Utility.dipToPx(getContext(), DECOR_ICON_SIZE_IN_DP),
                LayoutParams.MATCH_PARENT);
        mCancelButton.setLayoutParams(lp);
        // Starts empty because the EditText is not focused yet; the focus listener fills it in.
        mCancelButton.setImageDrawable(null);

        PaintDrawable paintDrawable = new PaintDrawable(mBackgroundColor);
        paintDrawable.setCornerRadii(createCancelButtonCornerRadii(mPositionType));

        ViewUtil.compatSetBackgroundDrawable(mCancelButton, paintDrawable);

        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text only; focus and the keyboard are left as they are.
                mEditText.setText("");
            }
        });

        return mCancelButton;
    }


    // Drawables creation
    //
    private float[] createDecorIconCornerRadii(int positionType) {
        float[] radii;
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, taken from
        // mPositionType and mCornerRadiusInPx set in init. Example with radius 10 and STANDALONE:
        // {10,10,0,0,0,0,10,10}, rounding both left corners.
        switch (mPositionType) {
            case 0: // TOP
                radii = new float[] {
                        mCornerRadiusInPx,
                        mCornerRadiusInPx,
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
                        mCornerRadiusInPx,
                        mCornerRadiusInPx
                };
                break;
            default: // STANDALONE
                radii = new float[] {
                        mCornerRadiusInPx,
                        mCornerRadiusInPx,
                        0, 0,
                        0, 0,
                        mCornerRadiusInPx,
                        mCornerRadiusInPx
                };
                break;
        }
        return radii;
    }

    private float[] createCancelButtonCornerRadii(int positionType) {
        float[] radii;
        // Right-edge counterpart: TOP rounds top-right, BOTTOM bottom-right, MIDDLE none, and any
        // other value both right corners; for example BOTTOM with radius 10 gives
        // {0,0,0,0,10,10,0,0}.
        switch (mPositionType) {
            case 0: // TOP
                radii = new float[] {
                        0, 0,
                        mCornerRadiusInPx, mCornerRadiusInPx,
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
                        mCornerRadiusInPx, mCornerRadiusInPx,
                        0, 0
                };
                break;
            default: // STANDALONE
                radii = new float[] {
                        0, 0,
                        mCornerRadiusInPx,
                        mCornerRadiusInPx,
                        mCornerRadiusInPx,
                        mCornerRadiusInPx,
                        0, 0
                };
                break;
        }
        return radii;
    }
}
