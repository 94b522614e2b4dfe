package com.ys.floatingitem;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfoHelper {

    /** Whether the app may draw over other apps (always, below API 23). */
    public static boolean hasPermission(Context context) {
        // canDrawOverlays exists only from API 23; the short-circuit keeps older releases from
        // calling it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
