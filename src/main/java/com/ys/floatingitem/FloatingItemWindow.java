package com.ys.floatingitem;

/** The floating item as the app sees it: show and hide are the user's (expand and collapse). */
public class FloatingItemWindow {
    /**
     * The manager uses item directly to release it; the app only has show, hide and the position.
     */
    final FloatingItemBase item;

    FloatingItemWindow(FloatingItemBase item) {
        this.item = item;
    }

    public void show() {
        item.expand();
    }

    public void hide() {
        item.collapse();
    }

    public int getX() {
        return item.getX();
    }

    public int getY() {
        return item.getY();
    }
}
