package com.ys.floatingitem;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes, and the state the float engine and the SDK's ball and menu share. The engine's
 * four-side docking, auto-click and compact modes are off unless set.
 */
public class ScreenUtils {
    // engine: docking modes and the side last docked to (four-side mode)
    public static boolean fourSideDock, autoClickMode, compactMode, clampByViewHeight, hiddenOutOfScreen;
    /**
     * Plain statics that any caller may read or change; nothing here resets them.
     */
    public static boolean dockTop, dockLeft, dockRight, dockBottom;
    /** Four-side mode: nearness to the left edge and the insets kept from the edges, in px. */
    public static int leftSnapLimit, edgeInset, bottomInset, horizontalInset, verticalInset;

    // the SDK's ball and menu
    public static boolean hasManyItems, showAmountInfo, multiRow, isMenuPinned, isMenuOpen, isLandscape, isRight;
    public static boolean isTopRight, isTopLeft, isBottomLeft, isBottomRight, needAdjustCorner;
    /** Height of the menu's amount line, in dp. */
    public static int amountInfoHeight = 20;
    /** In px: ball size, the ball's first x in landscape, the open menu's y, the last touch x. */
    public static int ballWidth, ballHeight, defaultX, menuOpenY, touchX;
    /** Tags that tell the menu view and the ball view apart. */
    public static final Object menuTag = "menu", floatBallTag = "floatBall";

    public static int getScreenWidth(Context context) {
        // In the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The status bar's height. */
    public static int getTopMargin(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    /** The navigation bar's height. */
    public static int getBottomMargin(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the platform defines no resource by that name.
        int id = res.getIdentifier(name, "dimen", "android");
        // A missing resource gives a size of 0.
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
