package com.ys.floatingitem;

/** The app's name for a DragListener. */
public interface OnMoveListener extends DragListener {
    void onMove(int rawX, int rawY);

    /**
     * Routes the library's call to onMove, so only that needs writing.
     */
    @Override
    default void onDrag(int rawX, int rawY) {
        onMove(rawX, rawY);
    }
}
