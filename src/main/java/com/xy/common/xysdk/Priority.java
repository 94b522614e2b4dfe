package com.xy.common.xysdk;

/** How urgent a load is; recorded on the options. */
public enum Priority {
    /**
     * The only level, so every load that records one records LOW.
     */
    LOW
}
