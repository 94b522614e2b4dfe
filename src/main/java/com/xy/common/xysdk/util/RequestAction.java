package com.xy.common.xysdk.util;

/**
 * One XYHttpUtils call: action is the path (and query start) appended to the host.
 */
public class RequestAction {
    /**
     * Public and mutable; appended to the host exactly as set.
     */
    public String action;
}
