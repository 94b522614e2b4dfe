package com.ys.floatingitem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatingItemControllerTest {
    /**
     * Holds the last position the listener reported, so it can be compared with the item's own
     * position.
     */
    private final int[] reported = new int[2];

    /**
     * The manager keeps one item across tests, so it is destroyed after each test.
     */
    @After
    public void tearDown() {
        FloatingItemManager.destroy();
    }

    @Test
    public void dragEndsDockedToTheNearerSideWithinTheMoveRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View ball = new View(activity);
        int width = ScreenUtils.getScreenWidth(activity);
        int height = ScreenUtils.getScreenHeight(activity);
        // The item is 50 x 50 at (10, 100), and y is kept between 20 and height - 100.
        FloatingItemManager.with(activity).setView(ball).setWidth(50).setHeight(50).setMoveType(3)
                .setMoveStyle(100L, null).setMoveRange(20, height - 100).setX(10).setY(100)
                .setOnLocationChangeListener(new OnLocationChangeListener() {
                    @Override
                    public void onLocationChange(int x, int y) {
                        reported[0] = x;
                        reported[1] = y;
                    }
                }).build();
        FloatingItemManager.get().show();
        // Lets the work posted by show() run before the first touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // (35, 125) is the item's centre: (10 + 25, 100 + 25). The drop point lies right of the
        // middle and far below the screen, so x docks at width - 50 and y is clamped to height -
        // 100.
        drag(ball, 35, 125, width * 3 / 4, height + 500);
        assertArrayEquals(new int[]{width - 50, height - 100}, position());
        // The listener must have been told the final, docked position.
        assertArrayEquals(position(), reported);

        // Starts from the centre of the docked item and drops left of the middle and above the
        // screen, so x docks at 0 and y is clamped to the range's low end, 20.
        drag(ball, width - 25, height - 75, width / 4, -500);
        assertArrayEquals(new int[]{0, 20}, position());
        assertArrayEquals(position(), reported);
    }

    @Test
    public void aScreenFromBeforeLeavesTheItemShownAndADestroyedItemStaysPut() {
        // This activity is built before the one the item is shown on. Pausing and stopping it must
        // not hide the item.
        ActivityController<Activity> earlier = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View ball = new View(activity);
        FloatingItemManager.with(activity).setView(ball).setWidth(50).setHeight(50).setMoveType(3).setX(10).setY(100).build();
        FloatingItemManager.get().show();
        earlier.pause().stop();
        assertEquals(View.VISIBLE, ball.getVisibility());

        FloatingItemWindow item = FloatingItemManager.get();
        // The window is kept in a variable first so it can still be read after destroy().
        FloatingItemManager.destroy();
        // After 4 s of main-looper time, a destroyed item must not have moved from x = 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(10, item.getX());
    }

    private static int[] position() {
        return new int[]{FloatingItemManager.get().getX(), FloatingItemManager.get().getY()};
    }

    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        // All three events share one down time so the view treats them as a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, down, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, down, MotionEvent.ACTION_UP, toX, toY);
        // Lets the main-looper work started by the drop finish before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(View view, long downTime, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // After recycle() the event goes back to the pool and must not be touched again.
        event.recycle();
    }
}
