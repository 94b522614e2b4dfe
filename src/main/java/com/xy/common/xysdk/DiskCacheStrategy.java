package com.xy.common.xysdk;

/** What a load keeps on disk: DATA is the fetched bytes as they came. Recorded on the options. */
public enum DiskCacheStrategy {
    /**
     * The only constant, so a DiskCacheStrategy value is always DATA or null.
     */
    DATA
}
