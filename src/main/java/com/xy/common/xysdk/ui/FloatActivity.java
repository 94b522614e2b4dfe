package com.xy.common.xysdk.ui;

import android.app.Activity;

/** An activity over which the float ball is not shown (XYFloatingItems' filter). */
public class FloatActivity extends Activity {
}
