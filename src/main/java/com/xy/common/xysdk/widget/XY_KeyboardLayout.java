/*
 * Frame layout that reports the soft keyboard showing and hiding. A global layout listener
 * registered in the constructor compares the bottom of the window's visible frame with the display
 * height after each layout pass. It stores the result in keyboardShown and keyboardHeight and
 * calls the KeyboardListener given to setKeyboardListener. The view's context must be an Activity,
 * because the listener casts it to reach the window.
 */
package com.xy.common.xysdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class XY_KeyboardLayout extends FrameLayout {

    public interface KeyboardListener {
        public void onKeyboardStateChanged(boolean shown, int keyboard_height);
    }

    private boolean 	keyboardShown = false;
    private int 		keyboardHeight = 0;
    private KeyboardListener keyboardListener;

    public XY_KeyboardLayout(Context context) {
        this(context, null, 0);
    }

    public XY_KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XY_KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 监听键盘的弹出
        getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
    }

    public void setKeyboardListener(KeyboardListener listener){
        this.keyboardListener = listener;
    }

    public KeyboardListener getKeyboardListener(){
        return this.keyboardListener;
    }

    public int getKeyboardHeight(){
        return keyboardHeight;
    }

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        int screenHeight = 0;

        @SuppressWarnings("deprecation")
        private int getScreenHeight() {
            // The display height is read once and cached, so later display changes don't update
            // it.
            if (screenHeight > 0) {
                return screenHeight;
            }
            WindowManager windowManager = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            return screenHeight;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            ((Activity)getContext()).getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(r);

            boolean isShown = false;

            int screenHeight = getScreenHeight();
            // A gap of more than a fifth of the display counts as the keyboard showing: with a
            // 1920 px display and a frame bottom of 1100, the gap of 820 exceeds 384, so it is
            // shown with height 820.
            int heightDiff = screenHeight - r.bottom;
            if (Math.abs(heightDiff) > screenHeight / 5) {
                isShown = true;
                keyboardHeight = heightDiff;
            }
            // When the keyboard hides, keyboardHeight keeps its last shown value, while the
            // listener still gets the raw gap.
            keyboardShown = isShown;

            if(keyboardListener != null){
                keyboardListener.onKeyboardStateChanged(isShown, heightDiff);
            }
        }
    }

}
