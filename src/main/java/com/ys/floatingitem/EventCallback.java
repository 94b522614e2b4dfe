package com.ys.floatingitem;

/** What the lifecycle receiver asks of the item. */
public interface EventCallback {
    /**
     * onShow and onHide come only while the user has the item shown; onBackground does not wait
     * for that.
     */
    void onShow();

    void onHide();

    /** The app left the screen (all its activities stopped, or the screen went off). */
    void onBackground();
}
