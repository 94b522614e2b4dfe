package com.ys.floatingitem;

import android.view.View;

/** Puts the item's view on screen and moves it; positions are screen pixels. */
public abstract class PositionDriver {
    public abstract void setSize(int width, int height);

    /**
     * Gravity with x and y gives the position the item takes when first shown.
     */
    public abstract void setGravity(int gravity, int x, int y);

    public abstract void setView(View view);

    /**
     * A driver may leave taps to the view or handle them through touch handling of its own.
     */
    public abstract void setClickListener(View.OnClickListener listener);

    public abstract void show();

    /** Takes the view off the screen; later moves do nothing. */
    public abstract void dismiss();

    public abstract int getX();

    public abstract int getY();

    public abstract void updateXY(int x, int y);

    public abstract void updateX(int x);

    public abstract void updateY(int y);

    /**
     * From 0, fully transparent, to 1, fully opaque.
     */
    public abstract void setAlpha(float alpha);
}
