package com.tallevio;

import com.tallevio.android.R;

/**
 * The attribute arrays of the app's custom views (res/values/attrs.xml). The views read the
 * attributes by their index in these arrays.
 */
public class AppStyleables {
    public static final int[] MouthWidget = R.styleable.MouthWidget;
    public static final int[] EyesWidget = R.styleable.EyesWidget;
    public static final int[] SelfieImageView = R.styleable.SelfieImageView;
    public static final int[] SomebodySwitch = R.styleable.SomebodySwitch;
    public static final int[] ProfileEditStandardView = R.styleable.ProfileEditStandardView;
    public static final int[] TextWithActionTextView = R.styleable.TextWithActionTextView;
}
