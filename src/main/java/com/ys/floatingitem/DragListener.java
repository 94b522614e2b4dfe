package com.ys.floatingitem;

/** Told the finger's raw position while the item is dragged. */
public interface DragListener {
    /**
     * Raw coordinates are screen positions, not relative to the view.
     */
    void onDrag(int rawX, int rawY);
}
