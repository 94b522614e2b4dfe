package com.ys.floatingitem;

/** Told where the item ends once it has docked after a drag. */
public interface MoveEndListener {
    /**
     * In screen pixels, the same as the item's getX and getY.
     */
    void onMoveEnd(int x, int y);
}
