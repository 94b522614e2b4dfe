package com.xy.common.xysdk.ui;

/**
 * Sets or changes the login password (extra "isetpass", "1" when one is set); opened from
 * account management. Its screen comes with the user-centre work.
 */
public class XYSetthePasswordActivity extends BaseControlActivity {
}
