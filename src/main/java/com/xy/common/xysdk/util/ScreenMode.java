/*
 * Enumerates two screen modes, FULL and NONE, carrying no extra data.
 */
package com.xy.common.xysdk.util;

public enum ScreenMode {
    FULL, NONE
}
