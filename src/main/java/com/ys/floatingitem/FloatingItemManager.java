package com.ys.floatingitem;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import com.ys.floatingitem.FloatingItem.FloatingConfig;

/** Builds the one floating item of the app and hands it out until it is destroyed. */
public class FloatingItemManager {
    /**
     * Shared by the whole process: null until build and again after destroy.
     */
    private static FloatingItemWindow window;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** The item, or null when none is built. */
    public static FloatingItemWindow get() {
        return window;
    }

    /** Takes the item off the screen for good. */
    public static void destroy() {
        // A second destroy, or one before any build, does nothing.
        if (window != null) {
            // Release goes through item, which the app cannot reach from outside this package.
            window.item.release();
            window = null;
        }
    }

    /**
     * Each setter returns the builder for chaining; nothing takes effect until build.
     */
    public static class Builder {
        private final FloatingConfig config = new FloatingConfig();

        Builder(Context context) {
            config.context = context;
        }

        public Builder setView(View view) {
            config.view = view;
            return this;
        }

        /** The part shown when the item hides half off the edge (the part to drag it by). */
        public Builder setTouchView(View view) {
            config.anchorView = view;
            return this;
        }

        public Builder setWidth(int width) {
            config.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            config.height = height;
            return this;
        }

        public Builder setX(int x) {
            // Screen pixels from the top left under the default gravity.
            config.xOffset = x;
            return this;
        }

        public Builder setY(int y) {
            config.yOffset = y;
            return this;
        }

        /** x as a share of the screen's width (dimension 0) or height (1). */
        public Builder setXRatio(int dimension, float ratio) {
            // Shares xOffset with setX, so whichever of the two is called last wins.
            config.xOffset = screenShare(dimension, ratio);
            return this;
        }

        /** y as a share of the screen's width (dimension 0) or height (1). */
        public Builder setYRatio(int dimension, float ratio) {
            // Shares yOffset with setY; the last call wins.
            config.yOffset = screenShare(dimension, ratio);
            return this;
        }

        /**
         * The values are listed at FloatingConfig.moveType.
         */
        public Builder setMoveType(int moveType) {
            config.moveType = moveType;
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            config.duration = duration;
            config.interpolator = interpolator;
            return this;
        }

        /**
         * Bounds the y a drag may reach, in screen pixels.
         */
        public Builder setMoveRange(int minY, int maxY) {
            config.minY = minY;
            config.maxY = maxY;
            return this;
        }

        /**
         * With no targets given, the array is empty: see FloatingConfig.filterTargets for what
         * each mode then does.
         */
        public Builder setFilter(boolean showOnlyOnTargets, Class<?>... targets) {
            config.filterMode = showOnlyOnTargets;
            config.filterTargets = targets;
            return this;
        }

        public Builder setDesktopShow(boolean showInBackground) {
            config.showInBackground = showInBackground;
            return this;
        }

        public Builder setOnSideChangeListener(OnSideChangeListener listener) {
            config.edgeListener = listener;
            return this;
        }

        public Builder setOnMoveListener(OnMoveListener listener) {
            config.dragListener = listener;
            return this;
        }

        public Builder setOnLocationChangeListener(OnLocationChangeListener listener) {
            config.moveEndListener = listener;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            config.clickListener = listener;
            return this;
        }

        /** Makes the item; it shows once get().show() is called. */
        public void build() {
            // Replaces any item the manager held before.
            window = new FloatingItemWindow(new FloatingItemController(config));
        }

        private int screenShare(int dimension, float ratio) {
            // Any dimension other than 0 is taken as the height.
            int size = dimension == 0 ? ScreenUtils.getScreenWidth(config.context) : ScreenUtils.getScreenHeight(config.context);
            // The cast truncates toward zero: 0.333 of a 2400 px height gives 799.
            return (int) (size * ratio);
        }
    }
}
