package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;

import com.xy.common.xysdk.util.StringUtils;

/**
 * The cashier of the payment under way (XYPayCenter.order). So far only what its callers use:
 * it is StringUtils.payActivity while open, and showDialogFrame shows it again.
 */
public class XYPayDialogActivity extends BaseControlActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringUtils.payActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (StringUtils.payActivity == this) {
            StringUtils.payActivity = null;
        }
    }

    public static void showDialogFrame() {
        if (StringUtils.payActivity != null) {
            StringUtils.payActivity.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }
}
