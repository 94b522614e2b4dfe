/*
 * Base for animated loading indicators. A subclass supplies its ValueAnimators in createAnimators
 * and paints each frame in drawFrame with a shared anti-aliased white fill paint. Animators are
 * created once, on the first start. Listeners registered through putUpdateListener are attached to
 * their animator on every start, and stop removes them from each started animator. Bounds changes
 * are copied into bounds, from which getWidth and getHeight are read while drawing.
 */
package com.xy.common.xysdk.widget.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractLoadingDrawable extends Drawable implements Animatable {

    private ArrayList<ValueAnimator> animators;
    /**
     * Listeners are held apart from the animators because stop removes all update listeners; start
     * adds them back from this map.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();
    private Paint paint;
    /**
     * Set after the first createAnimators call, so later starts reuse the same animators.
     */
    private boolean initialized;
    private int alpha = 0xFF;

    /**
     * Starts as one shared empty Rect, so width and height read 0 until bounds are set. setRect
     * replaces it with a new Rect instead of changing the shared one.
     */
    protected Rect bounds = EMPTY_BOUNDS;
    private static final Rect EMPTY_BOUNDS = new Rect();

    public AbstractLoadingDrawable() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public abstract void drawFrame(Canvas canvas, Paint paint);

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas, paint);
    }

    @Override
    public void start() {
        // Creates the animators on first use. Returns early if createAnimators gave null or the
        // animators already report started.
        ensureAnimators();

        if (animators == null) return;
        if (isAnimatorStarted()) return;

        startAnimators();
        invalidateSelf();
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = listeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }

    private void stopAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (animator != null && animator.isStarted()) {
                    // Listeners come off before end, so the final value that end applies does not
                    // reach the subclass listeners and trigger another redraw.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    public abstract ArrayList<ValueAnimator> createAnimators();

    private void ensureAnimators() {
        if (!initialized) {
            animators = createAnimators();
            initialized = true;
        }
    }

    @Override
    public void stop() {
        stopAnimators();
    }

    /**
     * The loop returns on its first pass, so the result reflects only the first animator, and an
     * empty list gives false.
     */
    private boolean isAnimatorStarted() {
        for (ValueAnimator animator : animators) {
            return animator.isStarted();
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        if (animators == null) return false;
        for (ValueAnimator animator : animators) {
            return animator.isRunning();
        }
        return false;
    }

    public void putUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        listeners.put(animator, listener);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    public void updateBounds(Rect bounds) {
        setRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setRect(int left, int top, int right, int bottom) {
        // A fresh Rect is stored, so later changes to the caller's Rect do not move the drawing.
        bounds = new Rect(left, top, right, bottom);
    }

    /**
     * Lets subclass animator listeners ask for a new frame after updating their values.
     */
    public void redraw() {
        invalidateSelf();
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }
}
