package com.xy.common.xysdk.util.captchalib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.xy.common.xysdk.util.DensityUtils;

import java.util.Random;

/**
 * The slide captcha: the image shows a jigsaw-shaped gap at a random place, and the piece cut out
 * of it sits at the left edge at the gap's height. The slider moves the piece right
 * (setCurrentSwipeValue); matchCaptcha then reports success when the piece lies within
 * MATCH_TOLERANCE_DP of the gap, else failure. The result is posted, so it arrives after the
 * caller's own code on the same touch event has run. The image is stretched over the view.
 */
public class SwipeCaptchaView extends ImageView {

    /**
     * In dp; tolerance() converts it to pixels on each call, and it is compared against pixel
     * offsets.
     */
    static final float MATCH_TOLERANCE_DP = 3;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SwipeResultListener listener;
    /** Side of the piece's square; its tabs stick out by side / 6 at the top and right. */
    private int side;
    private int tab;
    private Path piecePath;
    private Bitmap pieceBitmap;
    private int gapX;
    private int gapY;
    private int offset;

    public interface SwipeResultListener {
        /**
         * @param offset where the piece was left
         * @param gapX   where the gap is
         */
        void onMatchSuccess(SwipeCaptchaView view, int offset, int gapX);

        void onMatchFailed(SwipeCaptchaView view);
    }

    public SwipeCaptchaView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setSwipeResultListener(SwipeResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The piece's side is at most a fifth of the width and half the height. For example, a
        // 500x200 view gives side 100 and tab 16. Until this runs, side is 0 and createCaptcha
        // does nothing.
        side = Math.min(w / 5, h / 2);
        tab = side / 6;
    }

    /**
     * The width of the piece, tab included: the slider's range is the view width less this.
     */
    public int getMaxSwipeValue() {
        return side + tab;
    }

    /**
     * Cuts a new piece at a random place of the current image and puts it back at the left.
     */
    public void createCaptcha() {
        Drawable drawable = getDrawable();
        int w = getWidth();
        int h = getHeight();
        if (drawable == null || side <= 0) {
            return;
        }
        int pieceWidth = side + tab;
        // The gap keeps clear of the piece's start, and of the slider's end by the tolerance.
        gapX = pieceWidth + random.nextInt(Math.max(1, w - 2 * pieceWidth - tolerance() + 1));
        // gapY ranges from tab to h - side, so the piece's top (gapY - tab) never starts above the
        // view and its bottom never passes it.
        gapY = tab + random.nextInt(Math.max(1, h - side - tab + 1));
        piecePath = new Path();
        // The path is in the piece's own coordinates. The square spans y tab..tab + side, which
        // leaves the band above it for the top tab.
        piecePath.moveTo(0, tab);
        piecePath.lineTo(side / 3f, tab);
        BezierArcDrawer.drawArc(new PointF(side / 3f, tab), new PointF(side * 2 / 3f, tab), piecePath, true);
        piecePath.lineTo(side, tab);
        piecePath.lineTo(side, tab + side / 3f);
        BezierArcDrawer.drawArc(new PointF(side, tab + side / 3f), new PointF(side, tab + side * 2 / 3f), piecePath, true);
        piecePath.lineTo(side, tab + side);
        piecePath.lineTo(0, tab + side);
        piecePath.lineTo(0, tab + side * 2 / 3f);
        BezierArcDrawer.drawArc(new PointF(0, tab + side * 2 / 3f), new PointF(0, tab + side / 3f), piecePath, false);
        piecePath.close();

        pieceBitmap = Bitmap.createBitmap(pieceWidth, side + tab, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pieceBitmap);
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(piecePath, mask);
        // SRC_IN is set only after the path is drawn, so the path's pixels act as the mask and the
        // image lands only inside it.
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        // The drawable is drawn at the view size so the cut matches the FIT_XY stretch. Its bounds
        // are put back afterwards because the ImageView draws with them.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(full));
        drawable.setBounds(bounds);
        // The shift maps the piece's (0, 0) to (gapX, gapY - tab) of the stretched image, which is
        // the same place onDraw paints the gap.
        canvas.drawBitmap(full, -gapX, -(gapY - tab), mask);
        full.recycle();
        offset = 0;
        invalidate();
    }

    public void setCurrentSwipeValue(int value) {
        // Keeps the piece inside the view: offset stays in 0..width - (side + tab).
        offset = Math.max(0, Math.min(value, getWidth() - getMaxSwipeValue()));
        invalidate();
    }

    public void matchCaptcha() {
        if (listener == null || pieceBitmap == null) {
            return;
        }
        // Captured now, so slider moves before the post runs do not change the reported offset.
        final int at = offset;
        final boolean matched = Math.abs(at - gapX) <= tolerance();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (matched) {
                    listener.onMatchSuccess(SwipeCaptchaView.this, at, gapX);
                } else {
                    listener.onMatchFailed(SwipeCaptchaView.this);
                }
            }
        });
    }

    private int tolerance() {
        return DensityUtils.dpToPx(getContext(), MATCH_TOLERANCE_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pieceBitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(gapX, gapY - tab);
        // The gap is filled translucent dark and drawn first, so the piece covers it when the two
        // line up.
        paint.setColor(Color.argb(160, 0, 0, 0));
        canvas.drawPath(piecePath, paint);
        canvas.restore();
        canvas.drawBitmap(pieceBitmap, offset, gapY - tab, null);
        canvas.save();
        canvas.translate(offset, gapY - tab);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawPath(piecePath, paint);
        // The style goes back to FILL so the next onDraw fills the gap instead of only outlining
        // it.
        paint.setStyle(Paint.Style.FILL);
        canvas.restore();
    }
}
