package com.bun.miitmdid.core;

import android.content.Context;

/** Stand-in for the MSA OAID SDK (com.bun.*): the native library's loader, which the stand-in does not need. */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
