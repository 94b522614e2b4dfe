/*
 * Keeps one floating view on screen: it shows and hides the view, lets the user drag it, snaps it
 * to an edge on release, and after three idle seconds tucks it half off-screen and fades it. The
 * constructor picks a PositionDriver from the config and, for most move types, installs a touch
 * listener. That listener runs the whole gesture path: a down stops animations, each move step
 * drags the view within clamped bounds, and the release either counts as a click or starts a snap
 * chosen by moveType. ScreenStateReceiver callbacks call show and hide, and release cancels the
 * timers and unregisters that receiver. Docking state lives in static ScreenUtils flags, which
 * animateOutOfScreen reads to pick the side to slide out of.
 */
package com.ys.floatingitem;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import com.xy.common.xysdk.util.DensityUtils;
import com.ys.floatingitem.FloatingItem.FloatingConfig;

/**
 * Implements the FloatingItemBase hooks (expand, collapse, show, hide, release, getX, getY) on top
 * of a PositionDriver, which holds the real coordinates, alpha and attachment of the view.
 */
public class FloatingItemController extends FloatingItemBase {

    //插值器
    private TimeInterpolator moveInterpolator;
    //配置文件
    private FloatingConfig config;
    //设置位移动画移动到边缘的动画
    private ValueAnimator edgeAnimator;
    //对象动画
    private ValueAnimator moveAnimator;
    //拖动时允许的纵向范围
    private int minY, maxY;
    // 可停靠边的自定义视图。为{@code null}时，默认屏幕边缘。
    private View anchorView;
    //监听器
    private EdgeListener dockListener;
    /**
     * Gets raw screen coordinates during a drag, but only for a move step of at least 10 px on
     * either axis since the previous event.
     */
    private DragListener dragListener;
    /**
     * Gets the final positioner coordinates once a moveType 3 snap animation ends.
     */
    private MoveEndListener positionListener;
    //触发自动滑动到边缘的标识
    private boolean hidePending = false;
    //自动隐藏标识
    private boolean autoHideEnabled = true;
    //是否第一次展示
    private boolean firstShow = true;
    //自动滑动隐藏定时器
    private CountDownTimer autoHideTimer = new CountDownTimer(3000, 3000) {
        // Interval and duration are both 3000 ms, so onTick does no work and only onFinish
        // matters.
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // autoHideEnabled starts true, so the view starts hiding once the 3 s pass with no new
            // touch.
            if (autoHideEnabled) {// 触发自动隐藏,需要判断模式
                // In four-side mode the view slides out past its docked edge; otherwise it slides
                // half out to the nearer left or right side.
                if (ScreenUtils.fourSideDock) {// 超出屏幕隐藏
                    animateOutOfScreen();
                } else {
                    animateToEdge();// 自动滑动到侧面
                }
                // Set once the animation has started. While true, show() does not restart this
                // timer, and the next click brings the view back instead of calling clickListener.
                hidePending = true;// 标识动画
            }

        }
    };
    //空闲点击的定时器
    private CountDownTimer idleClickTimer = new CountDownTimer(5000, 5000) {
        // One-shot 5 s timer that show() starts only in autoClickMode.
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Fires a click on the view with no user input, but only while autoClickMode is still
            // on and a listener exists.
            if (ScreenUtils.autoClickMode && clickListener != null) {
                clickListener.onClick(getView());
            }

        }
    };
    //触摸监听器
    private View.OnTouchListener touchListener;
    //点击监听器
    private View.OnClickListener clickListener;
    //点击标识
    private boolean clicked;
    //视图滑动标识
    private boolean moveLocked = false;
    //位置配置
    public PositionDriver positioner;
    //屏幕状态监听器
    private ScreenStateReceiver screenReceiver;
    //系统最小滑动距离
    private int touchSlop;
    //父上下文
    private Context context;

    /**
     * True between show() and hide() once the view has first been attached; show and hide both
     * return early when the state already matches.
     */
    private boolean visible;

    /**
     * The only other constructor is package-private and needs a FloatingConfig, so an instance
     * always starts from a config.
     */
    private FloatingItemController() {
    }

    /**
     * Copies the config into fields and builds the positioner. The touch listener and the
     * screen-state receiver both read these fields, so the order of the assignments matters.
     */
    FloatingItemController(FloatingConfig configuration) {
        this.config = configuration;

        this.minY = configuration.minY;
        this.maxY = configuration.maxY;
        this.anchorView = config.anchorView;
        this.dockListener = config.edgeListener;
        this.dragListener = config.dragListener;
        this.positionListener = config.moveEndListener;
        // The slop is scaled for screen density and used on release: movement beyond it on either
        // axis means the gesture is not a click.
        touchSlop = ViewConfiguration.get(config.context).getScaledTouchSlop();
        clickListener = config.clickListener;
        touchListener = config.touchListener;
        context = config.context;
        // 初始化位置驱动器
        if (config.moveType == 0) {
            // moveType 0 picks the positioner by API level and installs no touch listener, so the
            // view cannot be dragged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                positioner = new ViewPositioner(configuration.context);
            } else {
                positioner = new LegacyViewPositioner(configuration.context);
            }
        } else {
            // Every other moveType gets a ViewPositioner plus the drag listener, though
            // installTouchListener returns at once for moveType 1.
            positioner = new ViewPositioner(configuration.context);
            installTouchListener();
        }
        // Setup positioner
        positioner.setSize(config.width, config.height);
        // The offsets set the start position relative to gravity. moveType 4 later animates back
        // to these same offsets.
        positioner.setGravity(config.gravity, config.xOffset, config.yOffset);
        positioner.setView(config.view);
        // The click listener goes to the positioner as well, and the drag listener also keeps it
        // for its own click detection.
        positioner.setClickListener(config.clickListener);

        // 屏幕状态接收事件
        screenReceiver = new ScreenStateReceiver(config.context, config.filterMode, config.filterTargets, new EventCallback() {
            @Override
            public void onShow() {
                // Screen-state events route through show() and hide(), so they get the same
                // first-show and visible checks as calls from code.
                show();
            }

            @Override
            public void onHide() {
                hide();
            }

            @Override
            public void onBackground() {
                // When the app goes to the background, the view stays visible only if the config
                // allows it.
                if (!config.showInBackground) {
                    hide();
                }
            }
        });
    }

    /**
     * 用户屏幕展示
     */
    @Override
    public void expand() {
        // The receiver state is set before showing. The dock listener is then told which half
        // holds the view's center. Example: screen 1080, view 100 wide at x 500 gives 1000 + 100 >
        // 1080, so right; at x 480 it gives 1060, so left.
        screenReceiver.setState(1);
        show();
        int screenWidth = ScreenUtils.getScreenWidth(context);
        boolean onRight = positioner.getX() * 2 + getView().getWidth() > screenWidth;
        if (dockListener != null) {
            dockListener.onDock(getView(), onRight);
        }
    }

    /**
     * 最小化视图
     */
    @Override
    public void collapse() {
        // Sets the receiver state, then makes the view invisible without detaching it.
        screenReceiver.setState(0);
        hide();
    }

    // ---------- 开发者可见性 ----------
    @Override
    void show() {
        // The first call attaches the view through positioner.show(); later calls only flip the
        // visibility of the view that is already attached.
        if (firstShow) {
            positioner.show();
            firstShow = false;
            visible = true;
        } else {
            // An early return here keeps a repeated show from restarting the timers.
            if (visible) return;
            getView().setVisibility(View.VISIBLE);
            visible = true;
        }
        // 圆点收缩到边缘
        if (!hidePending && !ScreenUtils.autoClickMode) autoHideTimer.start();
        // The auto-hide timer started just before this is skipped while the view is already hidden
        // or in autoClickMode. In autoClickMode the idle-click timer runs instead.
        if (ScreenUtils.autoClickMode) {
            idleClickTimer.start();
        }
    }

    @Override
    void hide() {
        // Before the first show there is no attached view to hide. INVISIBLE keeps the view
        // attached at its position, so show() can just make it visible again.
        if (firstShow || !visible) return;
        getView().setVisibility(View.INVISIBLE);
        visible = false;
    }

    // ---------- 销毁 ----------
    @Override
    void release() {
        // The timers are cancelled first so that neither onFinish can animate or click a dismissed
        // view.
        autoHideTimer.cancel();
        idleClickTimer.cancel();
        positioner.dismiss();
        visible = false;
        // Any exception from unregistering, such as when the receiver was never registered, is
        // ignored. This lets release finish even in that case.
        try {
            config.context.unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getX() {
        // Coordinates come from the positioner, not from the view, because drags and animations
        // move the positioner.
        return positioner.getX();
    }

    @Override
    public int getY() {
        return positioner.getY();
    }

    /**
     * 获取自定义圆点控制的视图，然后添加对应的自定义操作
     *
     * @return 控制的视图
     */
    public View getView() {
        // The same view that the constructor handed to the positioner.
        return config.view;
    }

    // ---------- 拖拽和辅助 ----------

    private void installTouchListener() {
        // Returns without a listener for moveType 1, so that type is never draggable.
        if (config.moveType == 1) {
            return;
        }

        // These fields hold the state of one gesture: the last raw point, for each step's delta,
        // and the down point and time, for click detection on release.
        View.OnTouchListener listener = new View.OnTouchListener() {

            float lastRawX, lastRawY;
            float deltaX, deltaY;
            float downX, downY;
            long downTime;
            int targetX, targetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down, move and up are handled. Any other action, such as a cancel, is just
                // forwarded to the outer listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 触摸动画中断
                        // Touching stops the pending auto-hide and records where and when the
                        // gesture began.
                        autoHideTimer.cancel();
                        downTime = System.currentTimeMillis();
                        downX = lastRawX = event.getRawX();
                        downY = lastRawY = event.getRawY();
                        // Stops edge, fade and snap animations so the drag starts from where the
                        // view is now. Full alpha is then restored.
                        cancelAnimations();
                        // 触摸圆点 透明度为100%
                        positioner.setAlpha(1.0F);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw coordinates are screen-based, so moving the view under the finger
                        // does not change them. Each delta is measured from the previous event
                        // only.
                        deltaX = event.getRawX() - lastRawX;
                        deltaY = event.getRawY() - lastRawY;
                        // notify listener
                        if (dragListener != null && (Math.abs(deltaX) >= 10 || Math.abs(deltaY) >= 10)) {
                            // Reports the raw finger point, not the new view position.
                            dragListener.onDrag((int) event.getRawX(), (int) event.getRawY());
                        }
                        // 设置图标的对应位置
                        targetX = (int) (positioner.getX() + deltaX);
                        // The new position is the current positioner position shifted by this
                        // step's delta.
                        targetY = (int) (positioner.getY() + deltaY);
                        // keep within screen height
                        int bottom = ScreenUtils.getScreenHeight(config.context) - getView().getHeight();
                        // Keeps the whole view vertically on screen. Example: height 1920 and view
                        // height 100 give bottom 1820, so a target of 1900 becomes 1820.
                        if (targetY < 0) {
                            targetY = 0;
                        } else if (targetY > bottom) {
                            targetY = bottom;
                        }
                        // 限制在 minY 与 maxY 之间
                        if (!ScreenUtils.fourSideDock) {// 特殊机型不做限定
                            // minY and maxY apply after the screen clamp, so a narrower configured
                            // range overrides it. Four-side mode skips them.
                            if (targetY < minY) {
                                targetY = minY;
                            }
                            if (targetY > maxY) {
                                targetY = maxY;
                            }
                        }

                        // While moveLocked is set the view stays put, but the last point still
                        // updates, so deltas do not pile up for later.
                        if (!moveLocked) {// reach move lock
                            positioner.updateXY(targetX, targetY);
                        }
                        // 记录上次位置
                        lastRawX = event.getRawX();
                        // Stored after the move so the next delta covers only the next step.
                        lastRawY = event.getRawY();
                        break;
                    // Click rule: held at most 500 ms and, from down to the last move, no more
                    // than touchSlop on either axis. Example: down at (100,100), last move at
                    // (105,103), slop 8, 200 ms gives a click.
                    case MotionEvent.ACTION_UP:// 触摸结束 即手指抬起视为点击
                        long now = System.currentTimeMillis();
                        // Uses the last move point, not the up point, so a tap with no move events
                        // counts zero movement.
                        clicked = true;
                        float relX = lastRawX - downX;
                        float relY = lastRawY - downY;
                        if (now - downTime > 500 || Math.abs(relX) > touchSlop || Math.abs(relY) > touchSlop) {
                            clicked = false;
                        }
                        if (clicked) {
                            // A click on a hidden view brings it back and does not reach
                            // clickListener. hidePending is cleared even in four-side mode, where
                            // animateToSide does nothing.
                            if (hidePending) {// hidden use click to show
                                // auto-settle to side
                                animateToSide();
                                hidePending = false;
                            } else {// 执行想要的点击时间
                                if (clickListener != null) {
                                    clickListener.onClick(v);
                                }
                            }
                        }
                        // The snap for the move type runs after every release, whether or not it
                        // was a click.
                        switch (config.moveType) {
                            case 3:// 停靠式，松开后移动到边缘
                                boolean onRight;
                                int screenWidth = ScreenUtils.getScreenWidth(config.context);// 屏幕宽度
                                int screenHeight = ScreenUtils.getScreenHeight(config.context);
                                // In four-side autoClickMode, an x at or below this limit (with x
                                // < y) means the left edge.
                                int leftSnapLimit = ScreenUtils.leftSnapLimit;// 小于此值视为靠近边缘
                                DensityUtils.dpToPx(context, 275.0F);
                                int x = positioner.getX();
                                // The largest x and y that keep the whole view on screen; right
                                // and bottom snaps animate to these values.
                                int floatViewWidthOfMax = screenWidth - getView().getWidth();
                                int y = positioner.getY();
                                int floatViewHeightOfMax = screenHeight - getView().getHeight();
                                int lowerHalf = 0;// 1 表示位于屏幕下半部分
                                // Four-side mode compares the view's top-left corner with the
                                // screen middle; two-side mode uses the view's center instead.
                                if (ScreenUtils.fourSideDock) {
                                    // auto-align to left or right
                                    onRight = x > screenWidth / 2;
                                    // lowerHalf is 1 when y is in the lower half of the screen.
                                    // Only the rules that choose between bottom and the other
                                    // sides read it.
                                    lowerHalf = y > screenHeight / 2 ? 1 : 0;
                                } else {
                                    // auto-align to left or right
                                    onRight = x * 2 + getView().getWidth() > screenWidth;
                                }
                                // Gets only left or right, even when four-side mode then docks the
                                // view at the top or bottom.
                                if (dockListener != null) {// 状态变化Listener
                                    dockListener.onDock(getView(), onRight);
                                }
                                // Used only in two-side mode: fully visible at the left (0) or
                                // right (screenWidth minus view width).
                                int destX = onRight ? screenWidth - getView().getWidth() : 0;// 要移动到某个X坐标, 最小是0 最大是 screenWidth - getView().getWidth()
                                // Four-side mode picks one edge. Each branch clears the flags,
                                // sets exactly one, and builds a target-less int animator on one
                                // axis: top and left run toward 0, right and bottom toward the max
                                // value. The update listener applies the values.
                                if (ScreenUtils.fourSideDock) {
                                    // Distances from the release point to the right edge and the
                                    // bottom edge, each moved inward by its inset.
                                    int distanceFromRight = Math.abs(screenWidth - ScreenUtils.edgeInset - x);// 到右侧的距离
                                    int distanceFromBottom = Math.abs(screenHeight - ScreenUtils.bottomInset - y);
                                    int space_top = DensityUtils.dpToPx(context, 25);
                                    // In autoClickMode, top is a width-based limit that the rules
                                    // compare with y. The compact and normal branches differ only
                                    // in using <= or < for the 25 dp test.
                                    if (ScreenUtils.autoClickMode) {
                                        int top = screenWidth - ScreenUtils.horizontalInset - ScreenUtils.edgeInset;
                                        int bottomLimit = screenHeight - ScreenUtils.verticalInset - ScreenUtils.edgeInset;
                                        if (ScreenUtils.compactMode) {
                                            // Top edge: upper half, x > y or y within 25 dp, y
                                            // below the top limit, and x more than 25 dp from the
                                            // left.
                                            if (lowerHalf == 0 && (x > y || y <= DensityUtils.dpToPx(context, 25)) && top > y && x > space_top) {
                                                clearDirectionFlags();
                                                ScreenUtils.dockTop = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(y, 0);
                                            } else if (x < y && x <= leftSnapLimit) {
                                                clearDirectionFlags();
                                                ScreenUtils.dockLeft = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(x, 0);// 把x设置为0
                                            } else if ((x > y && screenWidth - ScreenUtils.horizontalInset < distanceFromBottom) || top <= bottomLimit) {
                                                clearDirectionFlags();
                                                ScreenUtils.dockRight = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(x, floatViewWidthOfMax);
                                            } else {
                                                clearDirectionFlags();
                                                ScreenUtils.dockBottom = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(y, floatViewHeightOfMax);
                                            }
                                        } else {
                                            if (lowerHalf == 0 && (x > y || y < DensityUtils.dpToPx(context, 25)) && top > y && x > space_top) {
                                                clearDirectionFlags();
                                                ScreenUtils.dockTop = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(y, 0);
                                            } else if (x < y && x <= leftSnapLimit) {
                                                clearDirectionFlags();
                                                ScreenUtils.dockLeft = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(x, 0);
                                            } else if ((x > y && screenWidth - ScreenUtils.horizontalInset < distanceFromBottom) || top <= bottomLimit) {
                                                clearDirectionFlags();
                                                ScreenUtils.dockRight = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(x, floatViewWidthOfMax);
                                            } else {
                                                clearDirectionFlags();
                                                ScreenUtils.dockBottom = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(y, floatViewHeightOfMax);
                                            }
                                        }
                                    } else {
                                        // Outside autoClickMode the compact and normal rule sets
                                        // are the same. Example: screen 1080x1920 with no insets
                                        // and release at x 900, y 200: distanceFromRight 180 is
                                        // not > 200, and x > y rules out left. Upper half rules
                                        // out bottom, so the view docks right.
                                        if (ScreenUtils.compactMode) {
                                            // Top edge: upper half and either nearer the left-top
                                            // diagonal than the right edge, or exactly at y 0.
                                            // Example: x 600, y 100 gives distanceFromRight 480 >
                                            // 100, so top.
                                            if (lowerHalf == 0 && ((x > y && distanceFromRight > y) || y == 0)) {
                                                clearDirectionFlags();
                                                ScreenUtils.dockTop = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(y, 0);
                                            } else if (x < y && distanceFromBottom > x) {// 静态方式移动到x=0
                                                clearDirectionFlags();
                                                ScreenUtils.dockLeft = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(x, 0);
                                            } else if (lowerHalf != 0 && distanceFromBottom < distanceFromRight) {
                                                clearDirectionFlags();
                                                ScreenUtils.dockBottom = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(y, floatViewHeightOfMax);
                                            } else {
                                                clearDirectionFlags();
                                                ScreenUtils.dockRight = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(x, floatViewWidthOfMax);
                                            }
                                        } else {
                                            if (lowerHalf == 0 && ((x > y && distanceFromRight > y) || y == 0)) {
                                                clearDirectionFlags();
                                                ScreenUtils.dockTop = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(y, 0);
                                            } else if (x < y && distanceFromBottom > x) {// 静态方式移动到x=0
                                                clearDirectionFlags();
                                                ScreenUtils.dockLeft = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(x, 0);
                                            } else if (lowerHalf != 0 && distanceFromBottom < distanceFromRight) {
                                                clearDirectionFlags();
                                                ScreenUtils.dockBottom = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(y, floatViewHeightOfMax);
                                            } else {
                                                clearDirectionFlags();
                                                ScreenUtils.dockRight = true;
                                                setSingleDirectionFlag();
                                                moveAnimator = ObjectAnimator.ofInt(x, floatViewWidthOfMax);
                                            }
                                        }
                                    }
                                } else {// 移动到左右侧
                                    // Two-side mode animates only x; y stays where the drag left
                                    // it.
                                    moveAnimator = ObjectAnimator.ofInt(x, destX);
                                }
                                // x and y are captured at release. Each frame moves the view on
                                // the snap axis and clamps the other axis from the release point:
                                // 30 dp side margins, and 50 dp on some bottom and right limits.
                                moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int animated = (int) animation.getAnimatedValue();
                                        int margin50 = DensityUtils.dpToPx(context, 50);// 距离底部的最小边距
                                        int margin30 = DensityUtils.dpToPx(context, 30);// 距离侧面的最小边距
                                        if (ScreenUtils.fourSideDock) {
                                            if (ScreenUtils.compactMode) {
                                                if (ScreenUtils.dockTop) {// 上
                                                    // Example at density 3: screen 1080, margin30 = 90,
                                                    // view 150 wide gives a right limit of 840. So x 900
                                                    // becomes 840, and x 40 becomes 90.
                                                    boolean isRight = x >= screenWidth - margin30 - getView().getWidth();
                                                    int fixedX = isRight ? screenWidth - margin30 - getView().getWidth() : x;
                                                    fixedX = fixedX < margin30 ? margin30 : fixedX;// 最低为距离侧边margin30
                                                    // Stops the top snap from going above the screen.
                                                    animated = animated < 0 ? 0 : animated;// 最低为0
                                                    positioner.updateXY(fixedX, animated);
                                                } else if (ScreenUtils.dockBottom) {// 下
                                                    int fixedX = x;
                                                    fixedX = fixedX <= margin30 ? margin30 : fixedX;
                                                    fixedX = fixedX > screenWidth - margin30 - getView().getWidth() ? screenWidth - margin30 - getView().getWidth() : fixedX;
                                                    positioner.updateXY(fixedX, animated);
                                                } else if (ScreenUtils.dockRight) { //右
                                                    // Keeps at least 50 dp between the view's left side
                                                    // and the right screen edge. Example: 1080 wide,
                                                    // margin50 150, target 960: 1080 - 960 = 120 < 150,
                                                    // so x becomes 930.
                                                    animated = screenWidth - animated < margin50 ? screenWidth - margin50 : animated;
                                                    int fixedY = y < margin30 ? margin30 : y;
                                                    // clampByViewHeight picks the bottom limit: 50 dp
                                                    // plus the view height, or 1.5 × 50 dp. Example:
                                                    // margin50 150 gives screenHeight minus 225.
                                                    if (ScreenUtils.clampByViewHeight) {
                                                        fixedY = fixedY > screenHeight - margin50 - getView().getHeight() ?
                                                                screenHeight - margin50 - getView().getHeight() : fixedY;
                                                    } else {
                                                        int halfMargin = margin50 / 2;
                                                        fixedY = fixedY > screenHeight - margin50 - halfMargin ?
                                                                screenHeight - margin50 - halfMargin : fixedY;
                                                    }
                                                    positioner.updateXY(animated, fixedY);
                                                } else {// 左
                                                    int fixedY = y;
                                                    fixedY = fixedY < margin30 ? margin30 : fixedY;
                                                    if (ScreenUtils.clampByViewHeight) {
                                                        fixedY = fixedY > screenHeight - margin50 - getView().getHeight() ?
                                                                screenHeight - margin50 - getView().getHeight() : fixedY;
                                                    } else {
                                                        fixedY = fixedY > screenHeight - margin30 - getView().getHeight() ?
                                                                screenHeight - margin30 - getView().getHeight() : fixedY;
                                                    }
                                                    positioner.updateXY(animated, fixedY);
                                                }
                                            } else {
                                                if (ScreenUtils.dockTop) {// 上
                                                    boolean isRight = x >= screenWidth - margin30 - getView().getWidth();
                                                    int fixedX = isRight ? screenWidth - margin30 - getView().getWidth() : x;
                                                    fixedX = fixedX < margin30 ? margin30 : fixedX;
                                                    animated = animated < 0 ? 0 : animated;
                                                    positioner.updateXY(fixedX, animated);
                                                } else if (ScreenUtils.dockBottom) {// 下
                                                    int fixedX = x <= margin30 ? margin30 : x;
                                                    fixedX = fixedX > screenWidth - margin30 - getView().getWidth() ?
                                                            screenWidth - margin30 - getView().getWidth() : fixedX;
                                                    positioner.updateXY(fixedX, animated);
                                                } else if (ScreenUtils.dockRight) {// 右
                                                    // The non-compact right snap uses 30 dp for both
                                                    // margins. Its y ceiling ignores the view height:
                                                    // screen height minus 60 dp.
                                                    animated = screenWidth - animated < margin30 ? screenWidth - margin30 : animated;
                                                    int marY = y < margin30 ? margin30 : y;// 不允许高出屏幕
                                                    marY = marY > screenHeight - margin30 - margin30 ?
                                                            screenHeight - margin30 - margin30 : marY;// 底部也不能超
                                                    positioner.updateXY(animated, marY);
                                                } else {// 左
                                                    int fixedY = y >= margin30 ? y : margin30;// 限制y坐标
                                                    fixedY = fixedY > screenHeight - margin30 - getView().getHeight() ?
                                                            screenHeight - margin30 - getView().getHeight() : fixedY;
                                                    positioner.updateXY(animated, fixedY);
                                                }
                                            }
                                        } else {// 只移动x
                                            // Two-side mode leaves y alone.
                                            positioner.updateX(animated);
                                        }
                                    }
                                });
                                // Added before startMoveAnimation's own end listener, so it reads
                                // the final position before that listener drops moveAnimator.
                                moveAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (positionListener != null) {
                                            positionListener.onMoveEnd(positioner.getX(), positioner.getY());
                                        }
                                    }
                                });
                                startMoveAnimation();
                                break;
                            // Animates x and y together from the current position to the
                            // configured offsets and passes them straight to updateXY.
                            case 4:// 回到初始位置
                                PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("x", positioner.getX(), config.xOffset);
                                PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("y", positioner.getY(), config.yOffset);
                                moveAnimator = ObjectAnimator.ofPropertyValuesHolder(pvhX, pvhY);
                                moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int currX = (int) animation.getAnimatedValue("x");
                                        int currY = (int) animation.getAnimatedValue("y");
                                        positioner.updateXY(currX, currY);
                                    }
                                });
                                startMoveAnimation();
                                break;
                            // Any other moveType leaves the view where it was released. In every
                            // case the auto-hide timer then restarts, so the view hides 3 s after
                            // the release.
                            default:
                                break;
                        }
                        // 空闲触摸 重新计时
                        autoHideTimer.start();
                        break;
                }
                // 转发给外部触摸监听
                if (touchListener != null) {
                    touchListener.onTouch(v, event);
                }
                // Returning false leaves the event unconsumed, so the view's own onTouchEvent
                // still runs after this listener.
                return false;
            }
        };
        // For a ViewGroup the listener goes on each current child and not on the group itself.
        // Children added later get none, and all children share one set of gesture fields.
        if (getView() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) getView();
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                child.setOnTouchListener(listener);
            }
        } else {
            getView().setOnTouchListener(listener);
        }
    }

    /**
     * moveAnimator must already be built. The first call creates a DecelerateInterpolator and
     * stores it in the config, so later calls reuse it.
     */
    private void startMoveAnimation() {
        if (config.interpolator == null) {
            if (moveInterpolator == null) {
                moveInterpolator = new DecelerateInterpolator();
            }
            config.interpolator = moveInterpolator;
        }
        moveAnimator.setInterpolator(config.interpolator);
        // Runs on normal end and on cancel, so a touch that cancels the snap also clears
        // moveAnimator and restores full alpha.
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                positioner.setAlpha(1.0F);
                if (moveAnimator != null) {
                    moveAnimator.removeAllUpdateListeners();
                    moveAnimator.removeAllListeners();
                    moveAnimator = null;
                }
            }
        });
        moveAnimator.setDuration(config.duration).start();
    }

    /**
     * 取消先前由自动设置到边缘引入的动画
     */
    private void cancelAnimations() {
        if (edgeAnimator != null && edgeAnimator.isRunning()) {
            // Its end listener would start the fade under the finger, so it goes first.
            edgeAnimator.removeAllListeners();
            edgeAnimator.cancel();
        }
        // Cancelling calls the end listeners from startMoveAnimation, which set moveAnimator to
        // null.
        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
        }
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
        }
    }

    /**
     * 自动滑到边缘，一半隐藏
     */
    private void animateToEdge() {
        // With no anchor view, the floating view's own width sets the side and the distance.
        View anchor = anchorView;
        if (anchor == null) {
            anchor = getView();
        }
        int screenWidth = ScreenUtils.getScreenWidth(config.context);
        int halfWidth = anchor.getWidth() / 2;
        int startX = positioner.getX();
        boolean onRight = startX * 2 + anchor.getWidth() > screenWidth;
        // Left gives -halfWidth. Right with no anchor gives screenWidth - halfWidth; right with an
        // anchor gives startX + halfWidth. Example: screen 1080, width 100, x 950: 1900 + 100 >
        // 1080, so right and destX 1030, half the view off-screen.
        int destX = onRight ? anchorView == null ? screenWidth - halfWidth : startX + halfWidth : -halfWidth;
        edgeAnimator = ObjectAnimator.ofInt(startX, destX);
        edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                positioner.updateX(value);
            }
        });
        // The cleanup runs only while moveAnimator is non-null. The fade always starts and
        // replaces the edgeAnimator field either way.
        edgeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (moveAnimator != null) {
                    edgeAnimator.removeAllUpdateListeners();
                    edgeAnimator.removeAllListeners();
                    edgeAnimator = null;
                }
                animateFade();
            }
        });
        edgeAnimator.setDuration(config.duration).start();
    }

    /***
     * 移出屏幕隐藏
     */
    private void animateOutOfScreen() {
        // A view not docked to a side yet (never dragged) slides half out at the nearer side.
        if (!ScreenUtils.dockTop && !ScreenUtils.dockLeft && !ScreenUtils.dockBottom && !ScreenUtils.dockRight) {
            // The half-out slide leaves all four flags as they are.
            animateToEdge();
            return;
        }
        // Set before the slide begins; nothing in this class reads it.
        ScreenUtils.hiddenOutOfScreen = true;
        View anchor = anchorView;
        if (anchor == null) {
            anchor = getView();
        }
        int screenWidth = ScreenUtils.getScreenWidth(config.context);
        int screenHeight = ScreenUtils.getScreenHeight(config.context);
        DensityUtils.dpToPx(context, 50);
        int floatViewWidthOfMax = screenWidth - getView().getWidth();
        int floatViewHeightOfMax = screenHeight - getView().getHeight();
        // Half the anchor width is used as the overshoot on every side, top and bottom included.
        // Example: the top slide ends at y = -halfWidth, the bottom slide at max y + halfWidth.
        int halfWidth = anchor.getWidth() / 2;
        int destX = positioner.getX();
        int destY = positioner.getY();
        //左上右下，将View移出屏幕暗藏的重点坐标就是当前位置XX-View自身宽的一半
        if (ScreenUtils.dockTop) {// 上
            edgeAnimator = ObjectAnimator.ofInt(destY, -halfWidth);
        } else if (ScreenUtils.dockLeft) {// 左
            edgeAnimator = ObjectAnimator.ofInt(destX, -halfWidth);
        } else if (ScreenUtils.dockBottom) {// 下
            edgeAnimator = ObjectAnimator.ofInt(destY, floatViewHeightOfMax + halfWidth);
        } else if (ScreenUtils.dockRight) {// 右
            edgeAnimator = ObjectAnimator.ofInt(destX, floatViewWidthOfMax + halfWidth);
        }
        // Top and bottom slides move y; left and right slides move x.
        edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (ScreenUtils.dockTop || ScreenUtils.dockBottom) {
                    positioner.updateY(value);
                } else {
                    positioner.updateX(value);
                }
            }
        });
        // Same end behavior as animateToEdge: a conditional cleanup, then the fade.
        edgeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (moveAnimator != null) {
                    edgeAnimator.removeAllUpdateListeners();
                    edgeAnimator.removeAllListeners();
                    edgeAnimator = null;
                }
                animateFade();
            }
        });
        edgeAnimator.setDuration(config.duration).start();
    }

    /***
     * 淡化到半透明
     */
    private void animateFade() {
        // Fades from opaque to half transparent over the configured duration. A touch cancels it
        // through cancelAnimations, and ACTION_DOWN sets alpha back to 1.
        edgeAnimator = ObjectAnimator.ofFloat(1f, 0.5f);
        edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();// ALPHA: 1.f=不透明 0.f=全透明
                positioner.setAlpha(alpha);
            }
        });
        edgeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade clears itself only while a move animation exists; otherwise
                // edgeAnimator keeps pointing at the finished fade.
                if (moveAnimator != null) {
                    edgeAnimator.removeAllUpdateListeners();
                    edgeAnimator.removeAllListeners();
                    edgeAnimator = null;
                }
            }
        });
        edgeAnimator.setDuration(config.duration).start();
    }


    /**
     * 侧面滑动
     */
    private void animateToSide() {
        // Four-side mode does nothing here. Otherwise the view slides fully back on screen at the
        // side of its center, and startMoveAnimation restores full alpha at the end.
        if (ScreenUtils.fourSideDock) return;
        View anchor = getView();
        int startX = positioner.getX();
        boolean onRight = startX * 2 + anchor.getWidth() > ScreenUtils.getScreenWidth(config.context);
        int destX = onRight ? ScreenUtils.getScreenWidth(config.context) - anchor.getWidth() : 0;
        moveAnimator = ObjectAnimator.ofInt(startX, destX);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                positioner.updateX(value);
            }
        });
        startMoveAnimation();
    }

    /**
     * 清除停靠方向标识
     */
    private void clearDirectionFlags() {
        // The flags are static ScreenUtils fields, so every controller and animateOutOfScreen see
        // the same docked side.
        ScreenUtils.dockBottom = false;
        ScreenUtils.dockLeft = false;
        ScreenUtils.dockRight = false;
        ScreenUtils.dockTop = false;
    }

    /**
     * 仅保留一个方向标识
     */
    private void setSingleDirectionFlag() {
        // Keeps the first flag set, in the order bottom, left, right, top. Right after
        // clearDirectionFlags and a single assignment it changes nothing.
        if (ScreenUtils.dockBottom) {// 下
            ScreenUtils.dockLeft = false;
            ScreenUtils.dockRight = false;
            ScreenUtils.dockTop = false;
        } else if (ScreenUtils.dockLeft) {// 左
            ScreenUtils.dockBottom = false;
            ScreenUtils.dockRight = false;
            ScreenUtils.dockTop = false;
        } else if (ScreenUtils.dockRight) {// 右
            ScreenUtils.dockLeft = false;
            ScreenUtils.dockBottom = false;
            ScreenUtils.dockTop = false;
        } else if (ScreenUtils.dockTop) {// 上
            ScreenUtils.dockLeft = false;
            ScreenUtils.dockRight = false;
            ScreenUtils.dockBottom = false;
        }
    }
}
