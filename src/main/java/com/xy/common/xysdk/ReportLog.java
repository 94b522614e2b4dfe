package com.xy.common.xysdk;

import android.util.Log;

/**
 * Log lines of the channel (ad and attribution) reports.
 */
public class ReportLog {

    public static void log(String message) {
        // Logs at info level under the tag "ReportLog".
        Log.i("ReportLog", message);
    }
}
