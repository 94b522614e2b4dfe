/*
 * Draws eight dots evenly spaced on a ring that fills the drawable's width, each shrinking and
 * fading, then returning, on a one-second loop. createAnimators builds a scale animator and an
 * alpha animator per dot with staggered start delays. Their listeners write into scales and alphas
 * and request a redraw, and drawFrame reads both arrays for each dot.
 */
package com.xy.common.xysdk.widget.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class CircleLoadingDrawable extends AbstractLoadingDrawable {

    /**
     * Per-dot state, with index i for the dot at i times 45 degrees, written by animator listeners
     * and read on every draw.
     */
    float[] scales = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    int[] alphas = new int[] {255, 255, 255, 255, 255, 255, 255, 255};

    @Override
    public void drawFrame(Canvas canvas, Paint paint) {
        // Integer division gives whole pixels: width 105 yields radius 10. The ring radius
        // subtracts one dot radius so the dots stay inside, e.g. width 100 puts dots of radius 10
        // centred 40 from the middle.
        float dotRadius = getWidth() / 10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            Point point = circlePoint(getWidth(), getHeight(), getWidth() / 2 - dotRadius, (Math.PI / 4 * i));
            // Translating to the dot centre first makes the scale shrink the dot about its own
            // centre rather than the canvas origin.
            canvas.translate(point.x, point.y);
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, dotRadius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Dots 0 to 6 start 120 ms apart and dot 7 waits 780 ms, so the shrink travels round the
        // ring as a wave.
        int[] delays = new int[] {0, 120, 240, 360, 480, 600, 720, 780, 840};
        for (int i = 0; i < 8; i++) {
            final int index = i;
            // Scale runs 1, 0.4, 1 over each 1000 ms cycle, matching the alpha run of 255, 77, 255
            // below, so size and fade stay in step.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f, 0.4f, 1f);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            putUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    redraw();
                }
            });


            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 77, 255);
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setStartDelay(delays[i]);
            putUpdateListener(alphaAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    redraw();
                }
            });
            // Both animators of a dot are added together, giving sixteen entries with scale before
            // alpha for each dot.
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }

    final class Point
    {
        public float x;
        public float y;

        public Point(float x, float y)
        {
            super();
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Point on a circle of the given radius around the centre of the stage, at the given angle in radians.
     */
    Point circlePoint(int stageWidth, int stageHeight, float radius, double angle)
    {
        // Integer division puts the centre on whole pixels, e.g. width 101 centres at 50. Angle 0
        // lies to the right, and because canvas y points down, growing angles turn clockwise.
        float x = (float) (stageWidth / 2 + radius * Math.cos(angle));
        float y = (float) (stageHeight / 2 + radius * Math.sin(angle));
        return new Point(x, y);
    }
}
