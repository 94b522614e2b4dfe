package com.ys.floatingitem;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows the item as a window of its own: over the activity it was built for (an application
 * window), or over other apps for any other context (an overlay, which needs the overlay
 * permission). It may go partly off the screen's edges.
 */
public class ViewPositioner extends PositionDriver {
    final WindowManager windowManager;
    final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    View view;
    private boolean shown;

    ViewPositioner(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // An activity's window manager has the window token an application window needs; other
        // contexts need an overlay type.
        if (context instanceof Activity) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // A format with alpha, so see-through parts of the view stay clear.
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input to the windows below. LAYOUT_NO_LIMITS lets x and y place
        // the view past the screen edges, as hiding half off the edge needs.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    @Override
    public void setSize(int width, int height) {
        params.width = width;
        params.height = height;
    }

    @Override
    public void setGravity(int gravity, int x, int y) {
        params.gravity = gravity;
        params.x = x;
        params.y = y;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    /** Taps reach the listener through the controller's touch handling, so the view gets none. */
    @Override
    public void setClickListener(View.OnClickListener listener) {
    }

    @Override
    public void show() {
        // Call once per dismiss: adding a view that is already added throws.
        windowManager.addView(view, params);
        shown = true;
    }

    @Override
    public void dismiss() {
        // Dismissing twice, or before show, does nothing.
        if (shown) {
            windowManager.removeView(view);
            shown = false;
        }
    }

    @Override
    public int getX() {
        // Reads the stored params, so it gives the last value set even while the view is not
        // shown.
        return params.x;
    }

    @Override
    public int getY() {
        return params.y;
    }

    @Override
    public void updateXY(int x, int y) {
        params.x = x;
        params.y = y;
        update();
    }

    @Override
    public void updateX(int x) {
        params.x = x;
        update();
    }

    @Override
    public void updateY(int y) {
        params.y = y;
        update();
    }

    @Override
    public void setAlpha(float alpha) {
        params.alpha = alpha;
        update();
    }

    private void update() {
        // Before show or after dismiss, changes are only stored, and they apply at the next show.
        if (shown) {
            windowManager.updateViewLayout(view, params);
        }
    }
}
