/*
 * Single-outcome callback with no arguments and no failure method to implement.
 */
package com.xy.common.xysdk.Interface;

public interface XY2UserAgreementCallback {
    void success();
}
