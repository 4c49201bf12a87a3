/*
 * Builds four Typeface objects once and hands them out either by method or by a font attribute
 * value. The first getInstance call creates them under the class lock, and later calls return the
 * same instance.
 */
package com.cylenia.android.pingdomapp.utility;

import android.content.Context;
import android.graphics.Typeface;

// The app's four font faces. No font files ship with the app: the faces are the platform's sans-serif family.
public class CyleniaTypeface {

    // Values of the custom views' font attribute (fontFace in attrs.xml)
    private static final int FONT_LIGHT = 0;
    private static final int FONT_ROMAN = 1;
    private static final int FONT_MEDIUM = 2;
    private static final int FONT_BOLD = 3;

    private static CyleniaTypeface sInstance;

    private final Typeface mLight;
    private final Typeface mRoman;
    private final Typeface mMedium;
    private final Typeface mBold;

    private CyleniaTypeface() {
        // Typeface.create picks the named system family; if a name is not present on the device,
        // the platform substitutes its default.
        mLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        mRoman = Typeface.create("sans-serif", Typeface.NORMAL);
        mMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // Bold is the regular family with the bold style, not a separate family name.
        mBold = Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static synchronized CyleniaTypeface getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CyleniaTypeface();
        }
        return sInstance;
    }

    public Typeface light() {
        return mLight;
    }

    public Typeface roman() {
        return mRoman;
    }

    public Typeface medium() {
        return mMedium;
    }

    public Typeface bold() {
        return mBold;
    }

    /**
     * Unknown values fall back to light as well: 2 gives medium, while 7 or -1 gives light.
     */
    public Typeface getTypeface(int font) {
        switch (font) {
            case FONT_ROMAN:
                return mRoman;
            case FONT_MEDIUM:
                return mMedium;
            case FONT_BOLD:
                return mBold;
            case FONT_LIGHT:
            default:
                return mLight;
        }
    }
}
