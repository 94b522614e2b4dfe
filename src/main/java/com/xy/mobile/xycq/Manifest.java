/*
 * Holds this package's custom permission name as a string constant.
 */
package com.xy.mobile.xycq;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE = "com.xy.mobile.xycq.permission.xenv.RECEIVE";
    }
}
