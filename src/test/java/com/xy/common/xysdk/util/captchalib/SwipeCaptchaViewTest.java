package com.xy.common.xysdk.util.captchalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.xy.common.xysdk.util.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeCaptchaViewTest {

    /** Every slider stop is tried: exactly the stops within the tolerance of the gap match. */
    @Test
    public void matchesOnlyWithinTheToleranceOfTheGap() {
        SwipeCaptchaView view = new SwipeCaptchaView(RuntimeEnvironment.getApplication());
        // Laid out before createCaptcha, so it has a size to place the gap in.
        view.layout(0, 0, 600, 200);
        view.setImageDrawable(new ColorDrawable(Color.BLUE));
        view.createCaptcha();
        final List<int[]> matches = new ArrayList<>();
        final int[] failures = {0};
        view.setSwipeResultListener(new SwipeCaptchaView.SwipeResultListener() {
            @Override
            public void onMatchSuccess(SwipeCaptchaView v, int offset, int gapX) {
                matches.add(new int[]{offset, gapX});
            }

            @Override
            public void onMatchFailed(SwipeCaptchaView v) {
                failures[0]++;
            }
        });

        // Every position the piece can take, from 0 to width minus getMaxSwipeValue, both
        // included. Example: a max of 100 gives 501 stops.
        int stops = 600 - view.getMaxSwipeValue() + 1;
        for (int value = 0; value < stops; value++) {
            view.setCurrentSwipeValue(value);
            view.matchCaptcha();
        }
        // The listener results are counted only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        int tolerance = DensityUtils.dpToPx(view.getContext(), SwipeCaptchaView.MATCH_TOLERANCE_DP);
        // Matches are the stops from gapX minus tolerance to gapX plus tolerance, both ends
        // included. A tolerance of 5 px gives 11 matches.
        assertEquals(2 * tolerance + 1, matches.size());
        assertEquals(stops - matches.size(), failures[0]);
        for (int[] match : matches) {
            assertTrue(Math.abs(match[0] - match[1]) <= tolerance);
        }
    }
}
