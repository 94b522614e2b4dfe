package com.xy.common.xysdk.ui;

/**
 * Cancels the account; opened from account management. Its screen comes with the user-centre work.
 */
public class XYAccountCancelActivity extends BaseControlActivity {
}
