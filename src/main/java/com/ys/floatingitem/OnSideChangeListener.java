package com.ys.floatingitem;

import android.view.View;

/** The app's name for an EdgeListener. */
public interface OnSideChangeListener extends EdgeListener {
    void onSideChange(View view, boolean isRight);

    /**
     * Routes the library's call to onSideChange, so only that needs writing.
     */
    @Override
    default void onDock(View view, boolean isRight) {
        onSideChange(view, isRight);
    }
}
