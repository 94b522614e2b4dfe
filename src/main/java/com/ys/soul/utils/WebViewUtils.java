package com.ys.soul.utils;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

public class WebViewUtils {

    /**
     * Since API 28 WebViews of several processes may not share one data directory, so a process
     * other than the main one gets its own, named after the process. Must run before the first
     * WebView use.
     */
    public static void initWebViewDataDirectory(Application application) {
        // Application.getProcessName and the suffix exist only from API 28, so older devices
        // return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        String processName = Application.getProcessName();
        // A null process name sets no suffix.
        if (processName != null && !processName.equals(application.getPackageName())) {
            WebView.setDataDirectorySuffix(processName);
        }
    }
}
