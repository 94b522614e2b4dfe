/*
 * Base activity for a game's splash screen. It shows a black full-screen frame, calls
 * onSplashBefore at once, and then shows the user agreement through XYSdkPresenter. Subclasses get
 * onSplashFinish only from the agreement callback's success().
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;

public abstract class XYSplashActivty extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        setContentView(frameLayout);
        onSplashBefore(this, savedInstanceState);
        XYSdkPresenter.showUserAgrement(this, new XY2UserAgreementCallback() {
            @Override
            public void success() {
                onSplashFinish();
            }
        });
    }

    public abstract void onSplashBefore(Context context, Bundle savedInstanceState);

    public abstract void onSplashFinish();
}
