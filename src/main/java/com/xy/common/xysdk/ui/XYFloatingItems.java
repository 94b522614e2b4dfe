/*
 * Manages the floating ball over the game activity. It builds the ball through
 * FloatingItemManager, either as a collapsed 50dp ball or as an expanded 275dp menu. Its position,
 * screen side and corner are kept in SharedPreferences and mirrored into static ScreenUtils flags,
 * which both the build step and the save step read. While the collapsed ball is dragged,
 * isHideFloat shows a drop target at the top of the screen and arms a hide when the ball enters
 * it. The next location change calls removeHideView, which destroys the ball, resets the saved
 * position and may launch XYMobileShakeActivity. refreshFloatingItem is the entry point, and it
 * always destroys any existing window before building a new one.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.ys.floatingitem.FloatingItemManager;
import com.ys.floatingitem.FloatingItemWindow;
import com.ys.floatingitem.OnLocationChangeListener;
import com.ys.floatingitem.OnMoveListener;
import com.ys.floatingitem.OnSideChangeListener;
import com.ys.floatingitem.ScreenUtils;

/**
 * 悬浮图标管理
 */
public class XYFloatingItems {
    /**
     * When true, the portrait VIP position correction keeps the saved y; when false, it raises y
     * by 30dp.
     */
    private static boolean flagAdjust = false;
    /**
     * The drop-target view and its icon, added to the game activity; they are reused while drags
     * happen in the same context.
     */
    private static View hideView;
    private static ImageView hideIcon;
    /**
     * Drop-zone bounds in pixels, filled by getHideViewXY; they stay zero until a target has been
     * added.
     */
    static int minX = 0;
    static int maxX = 0;
    static int maxY = 0;
    /**
     * A stored x and y of -1 (the read default) means no position has been saved yet.
     */
    public static final String SP_NAME_FLOATING = "floating_item";
    public static final String SP_KEY_FLOATING_X = "floating_x";
    public static final String SP_KEY_FLOATING_Y = "floating_y";

    /**
     * 需要设置显示小图标的Activity
     *
     * @param activity
     */

    public static void create(final Activity activity) {
        refreshFloatingItem(activity);
    }

    public static void refreshFloatingItem(final Activity activity) {
        Logger.logDebug("onClick refreshFloatingItem");
        // Destroying first ensures only one floating window exists after a refresh.
        destroy();
        showFloatingItem(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logDebug("onClick" + ScreenUtils.isLandscape);
                openUserCenter(activity, this);
            }
        });
    }

    private static void openUserCenter(Activity activity, View.OnClickListener listener) {
        Logger.logDebug("onClick viewOnclic" + ScreenUtils.isMenuOpen);
        XYSdk.getXYUserCenter(activity);
        // The publicity window of trigger "3" (ball) shows over the user center.
        if (StringUtils.isFloatBallShowWindow) {
            // This runs after the user center is opened.
            XYLoginCenter.isShowWindow(activity, "3");
        }
    }

    /**
     * 显示悬浮球
     */
    protected static void showFloatingItem(final Context context, View.OnClickListener listener) {
        // Orientation is taken from StringUtils.gameActivity, not from the passed context.
        ScreenUtils.isLandscape = StringUtils.getOrentaionLandscape(StringUtils.gameActivity);
        ScreenUtils.ballWidth = DensityUtils.dpToPx(context, 50);
        ScreenUtils.ballHeight = DensityUtils.dpToPx(context, 50);

        FloatBallUi.getInstance().init(context);
        boolean isBuyVip = false;
        if (XYLoginCenter.instance().isLogined()) {
            isBuyVip = XYLoginCenter.instance().getCurrentUser().isVip();
        }
        View floatView;
        View touchView;
        int floatWidth;
        int floatHeight;
        // The expanded menu drags by its left icon and sizes its height to its content; the
        // collapsed ball drags by its whole view.
        if (ScreenUtils.isMenuOpen) {
            floatView = getMenuOpenView(context);
            touchView = floatView.findViewById(ResourceIdResolver.getIdentifier(context, "id", "float_menu_left_iv"));
            floatWidth = DensityUtils.dpToPx(context, 275);//展开view的width
            floatHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            floatView = getCollapsedView(context);
            touchView = floatView;
            floatWidth = DensityUtils.dpToPx(context, 50);//收缩时设置不大的容器
            floatHeight = DensityUtils.dpToPx(context, 50);
        }
        FloatingItemManager.Builder builder = FloatingItemManager.with(context).setView(floatView).setTouchView(touchView)//内容View和浮动view的标识View
                .setWidth(floatWidth).setHeight(floatHeight).setMoveType(3).setMoveStyle(500L, new BounceInterpolator()).setFilter(false, XYLoginDialogActivity.class, FloatActivity.class).setDesktopShow(false).setOnSideChangeListener(new OnSideChangeListener() {
            @Override
            public void onSideChange(View view, boolean isRight) {
                // Landscape uses updateSideOrientation, which also considers the touch position;
                // portrait uses updateRightSide.
                if (ScreenUtils.isLandscape) {
                    updateSideOrientation(context, isRight);
                } else {
                    updateRightSide(context, isRight);
                }
            }
        }).setOnLocationChangeListener(new OnLocationChangeListener() {
            @Override
            public void onLocationChange(int x, int y) {
                Logger.logError("setLocationChangeListener:" + x + "||y:" + y + "||isMenuOpen:" + ScreenUtils.isMenuOpen);
                // Each settled position is saved at once, then any armed hide is carried out.
                setLastLocation(context, x, y);//存储悬浮球位置
                removeHideView();
            }
        }).setOnMoveListener(new OnMoveListener() {
            @Override
            public void onMove(int rawX, int rawY) {
                Logger.logError("setMoveListener:" + rawX + "||y:" + rawY + "||isMenuOpen:" + ScreenUtils.isMenuOpen);
                // The drop target only reacts while the ball is collapsed.
                if (!ScreenUtils.isMenuOpen) {
                    isHideFloat(rawX, rawY);
                }
            }
        }).setOnClickListener(listener).setMoveRange(DensityUtils.dpToPx(context, 25), ScreenUtils.getScreenHeight(context) - DensityUtils.dpToPx(context, 100));

        int[] pair = getLastLocation(context);
        // No saved position: landscape starts at ScreenUtils.defaultX with y 200, and portrait
        // starts at the left edge at 30% of the height.
        if (pair[0] < 0 && pair[1] < 0) {
            //初始化设置
            if (ScreenUtils.isLandscape) {
                builder.setX(ScreenUtils.defaultX).setY(200);
            } else {
                builder.setXRatio(0, 0f).setYRatio(1, 0.3f);
            }
        } else {
            if (ScreenUtils.isLandscape) {
                builder.setX(pair[0]).setY(pair[1] );
            } else {
                int screenWidth = ScreenUtils.getScreenWidth(context);
                // Tests whether the ball's center lies right of the screen center. For example,
                // with a 1080px screen and a 150px ball, x 500 gives 1150 > 1080, so a VIP user's
                // ball moves to x 930 and y is raised 30dp unless flagAdjust is set.
                boolean isWrongpos = ((pair[0] * 2 + floatWidth) > screenWidth);
                if (isWrongpos && isBuyVip) {
                    int padding = DensityUtils.dpToPx(context, 30);
                    //计算正确的位置
                    int rightX = screenWidth - floatWidth;
                    int trueY;
                    if (flagAdjust) {
                        trueY = pair[1];
                    } else {
                        trueY = pair[1] - padding;
                    }
                    builder.setX(rightX).setY(trueY);
                } else {
                    builder.setX(pair[0]).setY(pair[1]);
                }
            }
        }


        // Creates the window that get() returns from then on.
        builder.build();
    }


    private static void updateRightSide(Context context, boolean isRight) {
        // A report of the right side, or landscape orientation, is taken as given. A left report
        // in portrait still counts as right when the open menu starts at or past screenWidth minus
        // 275dp, that is, when its right edge touches the screen edge.
        if (isRight || StringUtils.getOrentaionLandscape(StringUtils.gameActivity)) {
            ScreenUtils.isRight = isRight;
        } else {
            int rightX = ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 275 );
            if (get() != null && (get().getX() >= rightX) && ScreenUtils.isMenuOpen) {
                ScreenUtils.isRight = true;
            } else {
                ScreenUtils.isRight = false;
            }
        }

        // The red-dot badge moves to match the side that was decided.
        FloatBallUi.getInstance().setCodeRedPosition(ScreenUtils.isRight);
    }

    /**
     * Like updateRightSide, but while the menu is open it also counts a touch past the middle of
     * the screen as the right side.
     */
    private static void updateSideOrientation(Context context, boolean isRight) {
        if (isRight) {
            ScreenUtils.isRight = isRight;
        } else {
            int rightX = ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 275 );
            int  screenWidth = ScreenUtils.getScreenWidth(context);
            if (get() != null && (get().getX() >= rightX) && ScreenUtils.isMenuOpen) {
                ScreenUtils.isRight = true;
            } else if (ScreenUtils.touchX > screenWidth / 2 && ScreenUtils.isMenuOpen) {
                ScreenUtils.isRight = true;
            } else {
                ScreenUtils.isRight = false;
            }
        }


        FloatBallUi.getInstance().setCodeRedPosition(ScreenUtils.isRight);
    }

    /**
     * 销毁悬浮球
     */
    public static void destroy() {
        // Does nothing when no window has been built.
        if (get() != null) {
            FloatingItemManager.destroy();
        }
    }


    /**
     * 显示悬浮球
     */
    public static void display() {
        if (get() != null) {
            get().show();
        }
    }


    /**
     * 隐藏悬浮球
     */
    public static void disappear() {
        if (get() != null) {
            get().hide();
        }
    }


    /**
     * 获取顶级浮动窗
     *
     * @return 该顶级浮动窗
     */

    public static FloatingItemWindow get() {
        // Returns null before the first build and after destroy; every caller in this class checks
        // for null except saveCorrectedLocation.
        return FloatingItemManager.get();
    }


    //合起来的视图
    private static View getCollapsedView(Context context) {
        return FloatBallUi.getInstance().getFloatBallView();
    }

    //展开的视图
    private static View getMenuOpenView(Context context) {
        //根据判断看显示左边还是右边
        if (ScreenUtils.isRight) {
            return FloatBallUi.getInstance().getRightLayout();
        } else {
            return FloatBallUi.getInstance().getLeftLayout();
        }
    }


    /**
     * A null context skips saving entirely.
     */
    public static void setLastLocation(Context context, int x, int y) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_FLOATING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_FLOATING_X, x);
        editor.putInt(SP_KEY_FLOATING_Y, y);
        editor.putBoolean("floating_isRight", ScreenUtils.isRight);
        // Corner codes are 2 for top right, 4 for top left, 1 for bottom left and 3 for bottom
        // right. The bottom checks run after the top ones, so they win when both are set; when no
        // flag is set, the stored code stays unchanged.
        if (ScreenUtils.isTopRight) {
            editor.putInt("floating_BuyXY", 2);
        } else if (ScreenUtils.isTopLeft) {
            editor.putInt("floating_BuyXY", 4);
        }
        if (ScreenUtils.isBottomLeft) {
            editor.putInt("floating_BuyXY", 1);
        }
        if (ScreenUtils.isBottomRight) {
            editor.putInt("floating_BuyXY", 3);
        }

        editor.apply();
    }


    /**
     * Returns {-1, -1} for a null context or when nothing is saved.
     */
    public static int[] getLastLocation(Context context) {
        if (context == null) {
            return new int[]{-1, -1};
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_FLOATING,
                Context.MODE_PRIVATE);
        int f_x = sp.getInt(SP_KEY_FLOATING_X, -1);
        int f_y = sp.getInt(SP_KEY_FLOATING_Y, -1);
        // Reading also sets ScreenUtils.isRight and sets one corner flag to true (top left by
        // default); the other corner flags are not cleared.
        ScreenUtils.isRight = sp.getBoolean("floating_isRight", false);

        switch (sp.getInt("floating_BuyXY", 4)) {
            case 1:
                ScreenUtils.isBottomLeft = true;
                break;
            case 2:
                ScreenUtils.isTopRight = true;
                break;
            case 3:
                ScreenUtils.isBottomRight = true;
                break;
            case 4:
                ScreenUtils.isTopLeft = true;
                break;
            default:
                break;
        }
        return new int[]{f_x, f_y};
    }


    public static void showHideView(Context context) {
        Logger.logError(" showHideView");
        // The target added to this activity by an earlier drag is shown again, not added twice.
        if (hideView != null && hideView.getContext() == context) {
            hideView.setVisibility(View.VISIBLE);
            StringUtils.isShowHideView = true;
            return;
        }
        // A new target is 240x60dp, centered at the top with a 20dp margin, and added to the game
        // activity; its drop bounds are computed afterwards.
        hideView = LayoutInflater.from(context).inflate(ResourceIdResolver.getIdentifier(context, "layout", "xyyou2_hide_float"), null);
        hideView.setBackground(ViewStyles.createCornerDrawable(context, XYTheme.floatBacKColor, XYTheme.UIRadius));
        hideIcon = hideView.findViewById(ResourceIdResolver.getIdentifier(context, "id", "iv_hide"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 240),
                DensityUtils.dpToPx(context,  60 ));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.topMargin = DensityUtils.dpToPx(context, 20);
        StringUtils.isShowHideView = true;
        StringUtils.gameActivity.addContentView(hideView, layoutParams);
        getHideViewXY(context);
    }


    public static void removeHideView() {
        // Nothing happens until StringUtils.isHadShake is set.
        if (!StringUtils.isHadShake)return;
        if (hideView != null && hideView.getVisibility() == View.VISIBLE) {
            hideView.setVisibility(View.GONE);
            StringUtils.isShowHideView = false;
        }
        Logger.logDebug("setLocationChangeListener:" + StringUtils.isMobileShakeActivity);
        // An armed drop hides the ball permanently: it is destroyed, the saved position returns to
        // the default, and the shake screen opens unless its "isMobileShakeActivity" preference is
        // false.
        if (StringUtils.isMobileShakeActivity) {
            StringUtils.isHideFloat = true;
            destroy();
            resetHideViewState();
            SharedPreferencesUtil.setParam(StringUtils.gameActivity, "isForeverHideFloat", true);
            boolean isShowMobileShakeActivity = (boolean) SharedPreferencesUtil.getParam(StringUtils.gameActivity, "isMobileShakeActivity", true);
            if (isShowMobileShakeActivity) {
                StringUtils.gameActivity.startActivity(new Intent(StringUtils.gameActivity, XYMobileShakeActivity.class));
                StringUtils.isMobileShakeActivity = false;
            }
        }
    }

    public static void getHideViewXY(Context context) {
        if (hideView != null) {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            ScreenUtils.getScreenHeight(context);
            // The zone spans the 240dp target horizontally and reaches 130dp down. For example,
            // with a 1080px width at density 3, minX is 180, maxX is 900 and maxY is 390.
            minX = (screenWidth - DensityUtils.dpToPx(context, 240)) / 2;
            maxX = minX + DensityUtils.dpToPx(context, 240 );
            maxY = DensityUtils.dpToPx(context, 130);
        }

    }

    public static void isHideFloat(int x, int y) {
        Logger.logError("isHideFloat isHadShake:" + StringUtils.isHadShake + "||StringUtils.isShowHideVie:" + StringUtils.isShowHideView);
        if (!StringUtils.isHadShake) return;
        if(!StringUtils.isShowHideView){
            // The target is added or shown on the first move of a drag.
            showHideView(StringUtils.gameActivity);
        }
        if (x >= minX && x <= maxX) {
            // Inside the zone with the ball collapsed, the target is highlighted in mainColor and
            // the hide is armed.
            if (y <= maxY && !ScreenUtils.isMenuOpen) {
                hideView.setBackground(ViewStyles.createCornerDrawable(StringUtils.gameActivity, XYTheme.mainColor, XYTheme.UIRadius));
                hideIcon.setImageResource(ResourceIdResolver.getIdentifier(StringUtils.gameActivity, "drawable", "xyyou3_open"));
                StringUtils.isMobileShakeActivity = true;
                return;
            }
        }
        // Outside the zone the hide is disarmed again.
        hideView.setBackground(ViewStyles.createCornerDrawable(StringUtils.gameActivity, XYTheme.floatBacKColor, XYTheme.UIRadius));
        hideIcon.setImageDrawable(null);
        StringUtils.isMobileShakeActivity = false;
    }

    /**
     * Restores the top-left corner flags and saves the default x with y 200.
     */
    private static void resetHideViewState() {
        ScreenUtils.isTopRight = false;
        ScreenUtils.isBottomLeft = false;
        ScreenUtils.isTopLeft = true;
        ScreenUtils.isBottomRight = false;
        setLastLocation(StringUtils.gameActivity, ScreenUtils.defaultX, 200);
    }

    /**
     * 按所在角落修正并保存悬浮球位置
     */

    public static void saveCorrectedLocation(Activity activity) {
        // The floating window must exist here, because get() is used without a null check.
        int x = XYFloatingItems.get().getX();
        int y = XYFloatingItems.get().getY();
        if (ScreenUtils.isMenuOpen) {
            //不在右边
            if (!ScreenUtils.isRight || ScreenUtils.isTopLeft) {
                // An open menu that is not on the right, or that sits top left, is saved at
                // ScreenUtils.menuOpenY.
                y = ScreenUtils.menuOpenY;
            }
        }
        if (ScreenUtils.needAdjustCorner) {
            // This one-shot correction is cleared after use. For example, top right with y 300
            // saves y 225, and top left saves x 20. The bottom-left and bottom-right fixes apply
            // on top of these when their flags are also set.
            if (ScreenUtils.isTopRight) {
                //在右上
                y = y - 75;
            } else if (ScreenUtils.isTopLeft) {
                //左上
                x = 20;
            }
            if (ScreenUtils.isBottomLeft) {
                //左下
                y = 0;
            }
            if (ScreenUtils.isBottomRight) {
                //右下
                x = x - 75;
            }
            ScreenUtils.needAdjustCorner = false;
        }
        XYFloatingItems.setLastLocation(activity, x, y);
    }
}
