package com.xy.mobile.xycq;

import com.xy.common.xysdk.ui.XYApplication;

/**
 * The app's Application: the SDK starts with it (XYApplication).
 */
public class XycqApplication extends XYApplication {
}
