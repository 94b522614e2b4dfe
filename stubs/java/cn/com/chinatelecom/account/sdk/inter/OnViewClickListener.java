package cn.com.chinatelecom.account.sdk.inter;

import android.view.View;

/**
 * Stand-in for China Telecom's one-click sign-in SDK: hears taps on the auth page's views the app
 * asked for. The view's tag is its index in that list, as a string; a tap on the login button
 * goes on only through {@link UiHandler#continueExecution()}.
 */
public interface OnViewClickListener {
    void onClick(View view, UiHandler uiHandler);
}
