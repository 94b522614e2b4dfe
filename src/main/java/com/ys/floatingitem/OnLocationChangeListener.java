package com.ys.floatingitem;

/** The app's name for a MoveEndListener. */
public interface OnLocationChangeListener extends MoveEndListener {
    void onLocationChange(int x, int y);

    /**
     * Routes the library's call to the app's method, so only onLocationChange needs writing.
     */
    @Override
    default void onMoveEnd(int x, int y) {
        onLocationChange(x, y);
    }
}
