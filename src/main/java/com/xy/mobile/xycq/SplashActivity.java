/*
 * Lets the SDK splash screen run and, when it finishes, starts MainActivity and finishes itself,
 * so back does not return to the splash.
 */
package com.xy.mobile.xycq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xy.common.xysdk.ui.XYSplashActivty;

public class SplashActivity extends XYSplashActivty {

    @Override
    public void onSplashFinish() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onSplashBefore(Context context, Bundle savedInstanceState) {

    }
}
