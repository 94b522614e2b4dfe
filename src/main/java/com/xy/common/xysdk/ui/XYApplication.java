/*
 * Base Application the host app extends; attachBaseContext passes the application to XYSdk right
 * after the base context is attached.
 */
package com.xy.common.xysdk.ui;

import android.app.Application;
import android.content.Context;

import com.xy.common.xysdk.XYSdk;

/**
 * 要求接入方继承此类作为app的Application
 */
public abstract class XYApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        XYSdk.attachBaseContext(this);
    }
    
}
