package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The app's package name and version, as the SDK config request sends them.
 */
public class AppInfoUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The version name, or the version code when the app has no name.
     */
    public static String getPackageVersion(Context context) {
        String name = SystemUtils.getVersionName(context);
        // A null or empty version name falls back to the version code. For example, code 42 gives
        // "42".
        return TextUtils.isEmpty(name) ? String.valueOf(SystemUtils.getVersionCode(context)) : name;
    }
}
