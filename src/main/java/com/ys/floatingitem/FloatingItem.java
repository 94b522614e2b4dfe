package com.ys.floatingitem;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/** A floating item's set-up, as FloatingItemManager.Builder fills it in. */
public class FloatingItem {

    /**
     * Filled field by field by the Builder; anything left unset keeps these defaults.
     */
    static class FloatingConfig {
        Context context;
        View view;
        /** The part of the view that is shown when it hides half off the edge; null: the whole view. */
        View anchorView;
        /**
         * WRAP_CONTENT sizes the window to the view's own measure.
         */
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /** Positions are screen pixels from the top left. */
        int gravity = Gravity.TOP | Gravity.START;
        /**
         * setXRatio and setYRatio also store here: 0.5 of a 1080 px width gives 540.
         */
        int xOffset, yOffset;
        /** The range a drag keeps the item's y in. */
        int minY, maxY = Integer.MAX_VALUE;
        /** 0 fixed, 1 not draggable, 3 docks to the nearer side after a drag, 4 goes back to its start. */
        int moveType;
        /**
         * Set together with interpolator by setMoveStyle.
         */
        long duration;
        TimeInterpolator interpolator;
        /** true: shown only over filterTargets; false: shown over all activities but those. */
        boolean filterMode;
        /**
         * Empty by default. With filterMode false the item then shows over every activity; with
         * true, over none.
         */
        Class<?>[] filterTargets = new Class<?>[0];
        boolean showInBackground;
        View.OnClickListener clickListener;
        View.OnTouchListener touchListener;
        EdgeListener edgeListener;
        DragListener dragListener;
        MoveEndListener moveEndListener;
    }
}
