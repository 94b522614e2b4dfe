package com.ys.floatingitem;

import android.view.View;

/** Told which side the item docks to: isRight when its centre is on the right half. */
public interface EdgeListener {
    /**
     * isRight false means the item docks to the left side.
     */
    void onDock(View view, boolean isRight);
}
