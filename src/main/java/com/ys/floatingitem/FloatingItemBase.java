package com.ys.floatingitem;

/**
 * A floating item on screen. expand/collapse are the user's show and hide; show/hide/release are
 * the library's own, for the lifecycle receiver and the manager.
 */
public abstract class FloatingItemBase {
    public abstract void expand();

    public abstract void collapse();

    abstract void show();

    abstract void hide();

    /**
     * Called only from FloatingItemManager.destroy, which then drops the window.
     */
    abstract void release();

    public abstract int getX();

    public abstract int getY();
}
