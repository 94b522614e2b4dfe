/*
 * Routes a payment-limit result by userType. Type 2 shows the pay dialog frame. Types 3 to 5 call
 * userPayLimitInfo only when nonage_limit_pay and agestatus are both "1", and otherwise show the
 * frame. Any other type does nothing.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;

import com.xy.common.xysdk.UserLimitInfo;
import com.xy.common.xysdk.util.StringUtils;

public class PayResultHandler {

    private PayResultHandler() {}

    public static PayResultHandler getInstance() {
        if (instance == null) {
            instance = new PayResultHandler();
        }
        return instance;
    }

    private static PayResultHandler instance;


    public void handlePayResult(UserLimitInfo userLimitInfo, Context context) {
        switch (userLimitInfo.userType) {
            case 2:
                XYPayDialogActivity.showDialogFrame();
                break;

            case 3:
            case 4:
            case 5:
                handleNonAgeLimit(context);
                break;
        }
    }

    private void handleNonAgeLimit(Context context) {
        if (XYSdkPresenter.settings != null && XYSdkPresenter.settings.nonage_limit_pay != null
                && XYSdkPresenter.settings.nonage_limit_pay.equals("1") && StringUtils.agestatus.equals("1")) {
            StringUtils.userPayLimitInfo((Activity) context);
        } else {
            XYPayDialogActivity.showDialogFrame();
        }
    }

}
