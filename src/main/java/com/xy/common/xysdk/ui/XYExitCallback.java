/*
 * Callback that the host gets when the user confirms or cancels exit.
 */
package com.xy.common.xysdk.ui;

public interface XYExitCallback {

  /**
   * 退出成功
   */
  void onExitSuccess();

  /**
   * 退出取消
   */
  void onExitCancel();

}
