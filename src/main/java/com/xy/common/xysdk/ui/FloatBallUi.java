/*
 * Builds the floating ball and its pop-out menu for an Activity, and lays them out against either
 * screen edge. init inflates the ball, the menu and a single item view. It then calls updateViews,
 * which sets the red dots and the pay and online-time info from StringUtils and ScreenUtils flags.
 * updateViews goes on to loadFloatItems, which turns the codes in
 * XYSdkPresenter.settings.floatSwitchSet into FloatBean entries. Finally setupMenuGrid turns those
 * entries into the maps behind the GridView. getLeftLayout and getRightLayout pick an expanded or
 * collapsed arrangement and return the same menuView each time. Their layout params are cached in
 * static fields and reused across calls. A tap on a grid item reaches onItemClick, which
 * dispatches on the item's "tag". init must run before any other method, because each one reads
 * the context and views it sets.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.ImageOptions;
import com.xy.common.xysdk.MenuAdapter;
import com.xy.common.xysdk.data.FloatBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.widget.ClickSpanHelper;
import com.xy.common.xysdk.widget.RoundedIconTransform;
import com.ys.floatingitem.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnItemClickListener so that setupMenuGrid can register this object itself on the
 * grid.
 */
public class FloatBallUi implements AdapterView.OnItemClickListener {
    ///////////////////////////////// 单例加载 /////////////////////////////////
    private static FloatBallUi instance;
    /**
     * Lazily creates the one shared instance. It is synchronized, so concurrent first calls get
     * the same object. The instance keeps whatever Context the latest init call passed.
     */
    public static synchronized FloatBallUi getInstance() {
        if (instance == null) {
            instance = new FloatBallUi();
        }
        return instance;
    }
    ///////////////////////////////// 单例结束 /////////////////////////////////
    private View floatBallView;
    /**
     * Root of the menu panel. Each of the four layout methods changes its children's params and
     * background, then returns this same view.
     */
    private View menuView;
    private Context context;
    private ImageView floatIcon;
    private ImageView floatCodeRed;
    ///////////////////////////////////////////////
    private static View menuItemView;
    /**
     * Static; loadFloatItems empties it and builds it again from the current switch list.
     */
    private static List<FloatBean> floatBeans =new ArrayList<>();
    /**
     * Static; loadFloatItems empties it, so setupMenuGrid fills it again from floatBeans.
     */
    private static List<Map<String, Object>> menuData = new ArrayList<>();
    private RelativeLayout menuContainer;
    private RelativeLayout menuAmountLayout;
    private GridView menuGrid;
    private TextView payAmountText;
    private TextView onlineTimeText;
    private RelativeLayout amountLayout;
    private ImageView menuCodeRed;
    private ImageView itemCodeRed;
    private ImageView floatMenuLeftIcon;
    private TextView itemTitle;
    private SimpleAdapter menuAdapter;
    /**
     * Set by setupMenuGrid to one of the two values below. The layout builders read it, so
     * setupMenuGrid must run before them.
     */
    private int menuHeight;
    /**
     * Heights in dp: 100 for a multi-row menu, 50 for a single row. Grids are drawn 5 dp shorter,
     * e.g. 50 - 5 = 45 dp for a single row.
     */
    private int multiRowMenuHeight = 100;
    private int singleRowMenuHeight = 50;
    /**
     * Written by updateViews from whether each info text was filled, and read by
     * centerSingleInfoText.
     */
    private boolean showOnlineTime = false;
    private boolean showPayAmount = false;
    private RoundedIconTransform imageRequest = new RoundedIconTransform(context);
    ///////////////////////////////////////////////
    public void init(Context context) {
        this.context = context;
        // The context must be an Activity; any other Context fails this cast, and the later casts
        // in loadFloatItems and onItemClick too.
        floatBallView = ((Activity)this.context).getWindow().getLayoutInflater().inflate(ResourceIdResolver.getIdentifier(this.context, "layout", "xyyou2_float_layout"), null);
        floatIcon = floatBallView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "xygame_float_iv"));
        menuView = LayoutInflater.from(this.context).inflate(ResourceIdResolver.getIdentifier(this.context, "layout", "xyyou2_float_menus"), null);
        menuGrid = menuView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "xy_gridView"));
        menuContainer = menuView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "rl_grid"));
        floatMenuLeftIcon = menuView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "float_menu_left_iv"));
        menuAmountLayout = menuView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "rl_remaining_amount"));
        payAmountText = menuView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "tv_all_month_amount"));
        onlineTimeText = menuView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "tv_online_time"));
        amountLayout = menuView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "rl_remaining_amount"));
        menuItemView = LayoutInflater.from(this.context).inflate(ResourceIdResolver.getIdentifier(this.context, "layout", "xyyou2_item_float"), null);
        itemTitle = menuItemView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "tv_menu_txt"));
        itemCodeRed = menuItemView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "iv_menu_codered"));
        menuCodeRed = menuView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "float_menu_codered"));
        floatCodeRed = floatBallView.findViewById(ResourceIdResolver.getIdentifier(this.context, "id", "xygame_float_codered"));
        // Tags taken from ScreenUtils mark the two root views so code holding only a View can tell
        // the menu from the ball.
        menuView.setTag(ScreenUtils.menuTag);
        floatBallView.setTag(ScreenUtils.floatBallTag);
        // Runs last because it touches every view looked up above.
        updateViews();
    }
    private void updateViews() {
        // Reads the shared flag as it stands now; the end of this method rewrites it from which
        // info texts ended up hidden.
        if (ScreenUtils.showAmountInfo) {
            menuAmountLayout.setVisibility(View.VISIBLE);
        } else {
            menuAmountLayout.setVisibility(View.GONE);
        }
        // Color.parseColor throws IllegalArgumentException unless XYTheme.backgroundColor is a
        // colour string it accepts, such as "#RRGGBB".
        itemTitle.setTextColor(Color.parseColor(XYTheme.backgroundColor));
        // INVISIBLE keeps the dots' space in the layout, unlike the GONE used for the info texts,
        // so the ball and menu sizes do not shift as tips come and go.
        if (StringUtils.tips) {
            floatCodeRed.setVisibility(View.VISIBLE);
            menuCodeRed.setVisibility(View.VISIBLE);
        } else {
            floatCodeRed.setVisibility(View.INVISIBLE);
            menuCodeRed.setVisibility(View.INVISIBLE);
        }
        // payTips must be non-null here, since isEmpty on null throws; an empty string hides the
        // pay text.
        if (!StringUtils.payTips.isEmpty()) {
            String payText = "本月额度: " + StringUtils.payTips + "元";
            // The prefix holds no '/', so this finds the last '/' inside payTips; the span runs
            // from there to the end of the text, e.g. "本月额度: 100/500元" covers "/500元". With
            // no '/' it covers the whole text.
            int payStart = Math.max(payText.lastIndexOf("/"), 0);
            int payEnd = payText.length();
            ClickSpanHelper.setLinkSpan(context, payAmountText, payText, false, "#B8B4B0", payStart, payEnd, 0, false,0,0,null);
            showPayAmount = true;
        } else {
            payAmountText.setVisibility(View.GONE);
            showPayAmount = false;
        }

        // Same rule as the pay text, including the span from the last '/' to the end; timeTips
        // must also be non-null.
        if (!StringUtils.timeTips.isEmpty()) {
            String timeText = "今日在线: " + StringUtils.timeTips;
            int timeStart = Math.max(timeText.lastIndexOf("/"), 0);
            int timeEnd = timeText.length();
            ClickSpanHelper.setLinkSpan(context, onlineTimeText, timeText, false, "#B8B4B0", timeStart, timeEnd, 0, false,0,0,null);
            showOnlineTime = true;
        } else {
            onlineTimeText.setVisibility(View.GONE);
            showOnlineTime = false;
        }
        //额度和在线时长都不显示时隐藏整个信息区域
        if (payAmountText.getVisibility() == View.GONE && onlineTimeText.getVisibility() == View.GONE) {
            amountLayout.setVisibility(View.GONE);
            // getLeftLayout and getRightLayout read this flag to choose between the expanded and
            // collapsed arrangements.
            ScreenUtils.showAmountInfo = false;
        } else {
            ScreenUtils.showAmountInfo = true;
        }
        // Loads the menu items only after the views are set up, since loadFloatItems and
        // setupMenuGrid write into them.
        loadFloatItems();
    }
    private static RelativeLayout.LayoutParams centeredTextLayout;
    /**
     * When only one of the two info texts is shown, it is centred in its parent
     * (RelativeLayout.CENTER_IN_PARENT). When both are shown, or neither, the layouts are left as
     * they are.
     */
    private void centerSingleInfoText() {
        if (centeredTextLayout == null) {
            // The params are static and shared, so both texts could hold the same instance.
            centeredTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            centeredTextLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        Logger.logDebug("isShowTime:" + showOnlineTime + "||isShowPayAmount:" + showPayAmount);
        // Only the two one-sided cases act; e.g. time shown and pay hidden centres the time text,
        // while both shown changes nothing.
        if (showOnlineTime && !showPayAmount) {
            onlineTimeText.setLayoutParams(centeredTextLayout);
        } else if (!showOnlineTime && showPayAmount) {
            payAmountText.setLayoutParams(centeredTextLayout);
        }
    }

    /**
     * 加载浮标数据
     */
    public void loadFloatItems() {
        // With no settings or no switch list it returns early, leaving floatBeans, menuData and
        // the grid as the previous build left them.
        if(XYSdkPresenter.settings == null){
            return;
        }
        if (XYSdkPresenter.settings.floatSwitchSet == null) {
            return;
        }
        Logger.logError("xyfloatball init mContext is destory?" + ((Activity) context).isDestroyed());
        // The custom icon goes to both the ball and the menu's left icon, and only for a non-empty
        // value; otherwise the layout's own drawable stays.
        if (XYSdkPresenter.settings.floatIconSet != null && !XYSdkPresenter.settings.floatIconSet.equals("")) {
            // When the Activity from init is destroyed, the load runs through
            // StringUtils.gameActivity instead.
            if (!((Activity) context).isDestroyed()) {
                ImageLoader.withContext(context).load(XYSdkPresenter.settings.floatIconSet).apply(ImageOptions.fromTransform(imageRequest)).into(floatIcon);
                ImageLoader.withContext(context).load(XYSdkPresenter.settings.floatIconSet).apply(ImageOptions.fromTransform(imageRequest)).into(floatMenuLeftIcon);
            } else {
                ImageLoader.withActivity(StringUtils.gameActivity).load(XYSdkPresenter.settings.floatIconSet).apply(ImageOptions.fromTransform(imageRequest)).into(floatIcon);
                ImageLoader.withActivity(StringUtils.gameActivity).load(XYSdkPresenter.settings.floatIconSet).apply(ImageOptions.fromTransform(imageRequest)).into(floatMenuLeftIcon);
            }
        }
        // Counts raw switch codes, not built items, e.g. ["1","2","3","4","9"] sets multiRow
        // though code "9" is dropped and only 4 items are built.
        if (XYSdkPresenter.settings.floatSwitchSet.size() > 4) {
            ScreenUtils.multiRow = true;
        } else {
            ScreenUtils.multiRow = false;
        }
        // Built again on each call: the switch list may have changed since the last menu.
        floatBeans.clear();
        menuData.clear();
        for (int i = 0; i < XYSdkPresenter.settings.floatSwitchSet.size(); i++) {
            FloatBean viewData = new FloatBean();
            // Codes "1" to "8" each map to a drawable, a label, an icon file name and a tag equal
            // to the code, which onItemClick switches on. Other codes are dropped. Duplicate codes
            // give duplicate items. A null entry makes the String switch throw
            // NullPointerException.
            switch (XYSdkPresenter.settings.floatSwitchSet.get(i)) {
                case "1":
                    viewData.icon = ResourceIdResolver.getIdentifier(context, "drawable", "xyyou2_float_account");
                    // The account item takes its label from StringUtils.account; the other labels
                    // are fixed text.
                    viewData.name = StringUtils.account;
                    viewData.icName = "xyyou2_float_account.png";
                    viewData.tag = 1;
                    floatBeans.add(viewData);
                    break;
                case "2":
                    viewData.icon = ResourceIdResolver.getIdentifier(context, "drawable", "xyyou2_public_center");
                    viewData.name = "公告";
                    viewData.tag = 2;
                    viewData.icName = "xyyou2_public_center.png";
                    floatBeans.add(viewData);
                    break;
                case "3":
                    viewData.icon = ResourceIdResolver.getIdentifier(context, "drawable", "xyyou2_set_gift");
                    viewData.name = "礼包";
                    viewData.tag = 3;
                    viewData.icName = "xyyou2_set_gift.png";
                    floatBeans.add(viewData);
                    break;
                case "4":
                    viewData.icon = ResourceIdResolver.getIdentifier(context, "drawable", "xyyou2_set_help");
                    viewData.name = "客服";
                    viewData.tag = 4;
                    viewData.icName = "xyyou2_set_help.png";
                    floatBeans.add(viewData);
                    break;
                case "5":
                    viewData.icon = ResourceIdResolver.getIdentifier(context, "drawable", "xyyou2_set_app");
                    viewData.name = "会员";
                    viewData.tag = 5;
                    viewData.icName = "xyyou2_set_app.png";
                    floatBeans.add(viewData);
                    break;
                case "6":
                    viewData.icon = ResourceIdResolver.getIdentifier(context, "drawable", "xyyou2_set_xy");
                    viewData.name = "首页";
                    viewData.tag = 6;
                    viewData.icName = "xyyou2_set_xy.png";
                    floatBeans.add(viewData);
                    break;
                case "7":
                    viewData.icon = ResourceIdResolver.getIdentifier(context, "drawable", "xyyou2_set_refresh");
                    viewData.name = "刷新";
                    viewData.tag = 7;
                    viewData.icName = "xyyou2_set_refresh.png";
                    floatBeans.add(viewData);
                    break;
                case "8":
                    viewData.icon = ResourceIdResolver.getIdentifier(context, "drawable", "xyyou2_realname");
                    viewData.name = "实名";
                    viewData.tag = 8;
                    viewData.icName = "xyyou2_realname.png";
                    floatBeans.add(viewData);
                    break;
                default:
                    break;
            }
        }
        // Rebuilds the grid from the beans just made.
        setupMenuGrid();
    }

    private void setupMenuGrid() {
        // menuData is static; loadFloatItems empties it before each build. The map keys must match
        // the from array below and the "tag" lookup in onItemClick.
        if (menuData.size() == 0) {
            // Each map copies one bean: its drawable id, label, tag and icon file name. Map order
            // matches floatBeans, so a grid position indexes both.
            for (int i = 0; i < floatBeans.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("img", floatBeans.get(i).icon);
                item.put("text", floatBeans.get(i).name);
                item.put("tag", floatBeans.get(i).tag);
                item.put("icon", floatBeans.get(i).icName);
                menuData.add(item);
            }
        }
        Logger.logInfo("dataList.size():" + menuData.size());
        // from and to pair by position: "img" fills iv_menu_icon and "text" fills tv_menu_txt in
        // each row.
        String[] from = {"img", "text"};
        int[] to = {ResourceIdResolver.getIdentifier(context, "id", "iv_menu_icon"), ResourceIdResolver.getIdentifier(this.context, "id", "tv_menu_txt")};
        menuAdapter = new MenuAdapter(context, menuData,
                ResourceIdResolver.getIdentifier(context, "layout", "xyyou2_item_float"),
                from, to);
        menuGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE keeps the grid from scrolling under a drag, while down and
                // up still reach it, so taps still fire onItemClick.
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    return true;
                }
                return false;
            }
        });
        // A multi-row menu keeps the grid's existing column count. A single row gets one column
        // per item, e.g. 3 items give 3 columns.
        if (ScreenUtils.multiRow) {
            menuHeight = multiRowMenuHeight;
        } else {
            menuGrid.setNumColumns(menuData.size());
            menuHeight = singleRowMenuHeight;
        }
        // A transparent selector hides the default press highlight.
        menuGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(this);
        // Rebuilt on every call and applied to menuItemView, the item view inflated in init, not
        // to the adapter's rows: 50 x 45 dp, centred vertically.
        menuGridLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, 45));
        menuGridLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        menuItemView.setLayoutParams(menuGridLayout);
    }

    private static RelativeLayout.LayoutParams leftBallLayout;
    private static RelativeLayout.LayoutParams leftMenuLayout;
    private static RelativeLayout.LayoutParams rightGridLayout;

    /**
     * 左侧布局
     */
    public View getLeftLayout() {
        // Chooses by ScreenUtils.showAmountInfo as updateViews last set it.
        if (ScreenUtils.showAmountInfo) {
            return layoutLeftExpanded();
        } else {
            return layoutLeftCollapsed();
        }
    }

    /**
     * 左侧布局（不含额度信息）
     */
    public View layoutLeftCollapsed() {
        // Built once in a static field and reused, with dp converted through the context current
        // at that first call; layoutLeftExpanded shares it.
        if (leftBallLayout == null) {
            leftBallLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, 50));
            leftBallLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftBallLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        if (leftMenuLayout == null) {
            // The null field passed in is replaced for any item count.
            leftMenuLayout = createMenuLayoutForCount(leftMenuLayout);
            leftMenuLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftMenuLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            leftMenuLayout.rightMargin = DensityUtils.dpToPx(context, 0);
        }
        // The 25 dp left margin is written into the shared params object, and the single-row
        // branch never resets it, so once set it stays.
        if (ScreenUtils.multiRow) {
            leftMenuLayout.leftMargin = DensityUtils.dpToPx(context, 25);
            menuContainer.setBackground(ViewStyles.createCornerDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioMoreThan4));
        } else {
            menuContainer.setBackground(ViewStyles.createCornerDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioLessThan4));
        }
        if (rightGridLayout == null) {
            // Fixed at the first call: the height is menuHeight - 5 dp, e.g. 45 dp for a single
            // row, and the left margin is 40 dp for multi-row or 60 dp otherwise. Later calls
            // reuse these values even if the row mode changes.
            rightGridLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, menuHeight - 5));
            rightGridLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightGridLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            rightGridLayout.rightMargin = DensityUtils.dpToPx(context, 10);
            if (ScreenUtils.multiRow) {
                rightGridLayout.leftMargin = DensityUtils.dpToPx(context, 40);
            } else {
                rightGridLayout.leftMargin = DensityUtils.dpToPx(context, 60);
            }
        }
        // Only params and background change; the same menuView comes back on every call.
        menuContainer.setLayoutParams(leftMenuLayout);
        menuGrid.setLayoutParams(rightGridLayout);
        floatMenuLeftIcon.setLayoutParams(leftBallLayout);
        return menuView;
    }

    private static RelativeLayout.LayoutParams leftMenuExpandedLayout;
    private static RelativeLayout.LayoutParams rightMenuExpandedLayout;
    private static RelativeLayout.LayoutParams rightGridExpandedLayout;
    private static RelativeLayout.LayoutParams leftGridExpandedLayout;

    /**
     * 左侧布局（含额度信息）
     */
    public View layoutLeftExpanded() {
        // Shared with layoutLeftCollapsed; whichever method runs first builds it.
        if (leftBallLayout == null) {
            leftBallLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, 50));
            leftBallLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftBallLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        if (leftMenuExpandedLayout == null) {
            // Height is menuHeight plus ScreenUtils.amountInfoHeight, leaving room for the info
            // row; width is 270 dp.
            leftMenuExpandedLayout = createMenuLayout();
            leftMenuExpandedLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // Unlike the collapsed layout, the 25 dp margin is written on every call, whatever the row
        // mode.
        leftMenuExpandedLayout.leftMargin = DensityUtils.dpToPx(context, 25);
        menuContainer.setBackground(ViewStyles.createCornerDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioMoreThan4));
        // Width comes from createGridLayout by item count at the first call, e.g. 3 items give 150
        // dp; the grid is then pinned 40 dp from the left.
        if (rightGridExpandedLayout == null) {
            rightGridExpandedLayout = createGridLayout();
            rightGridExpandedLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rightGridExpandedLayout.rightMargin = DensityUtils.dpToPx(context, 10);
            rightGridExpandedLayout.leftMargin = DensityUtils.dpToPx(context, 40);
        }
        // Centres the info text when only one of the two is shown, before the panel is returned.
        centerSingleInfoText();
        menuContainer.setLayoutParams(leftMenuExpandedLayout);
        menuGrid.setLayoutParams(rightGridExpandedLayout);
        floatMenuLeftIcon.setLayoutParams(leftBallLayout);
        return menuView;
    }

    private static RelativeLayout.LayoutParams rightBallLayout;
    private static RelativeLayout.LayoutParams rightMenuLayout;
    private static RelativeLayout.LayoutParams leftGridLayout;
    private static RelativeLayout.LayoutParams codeRedRightLayout;
    private static RelativeLayout.LayoutParams menuGridLayout;

    public View getRightLayout() {
        // Mirrors getLeftLayout: the same flag picks the expanded or collapsed right-edge
        // arrangement.
        if (ScreenUtils.showAmountInfo) {
            return layoutRightExpanded();
        } else {
            return layoutRightCollapsed();
        }
    }

    /**
     * Delegates to layoutCodeRed; isRight is true when the ball sits on the right edge.
     */
    public void setCodeRedPosition(boolean isRight) {
        layoutCodeRed(isRight);
    }

    public View layoutRightCollapsed() {
        if (rightBallLayout == null) {
            rightBallLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, 50));
            rightBallLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightBallLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // codeRedRightLayout is shared with layoutRightExpanded and layoutCodeRed. Whichever runs
        // first fixes its rules and margins, e.g. a 30 dp top margin here against 45 dp there, or
        // a vertical centring rule and a 50 dp right margin in layoutCodeRed.
        if (codeRedRightLayout == null) {
            codeRedRightLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 8), DensityUtils.dpToPx(context, 8));
            codeRedRightLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            codeRedRightLayout.rightMargin = DensityUtils.dpToPx(context, 45);
            codeRedRightLayout.topMargin = DensityUtils.dpToPx(context, 30);
        }
        // Same count-based sizing as the left menu, mirrored to the right edge with a 0 dp left
        // margin.
        if (rightMenuLayout == null) {
            rightMenuLayout = createMenuLayoutForCount(rightMenuLayout);
            rightMenuLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightMenuLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            rightMenuLayout.leftMargin = DensityUtils.dpToPx(context, 0);
        }
        if (ScreenUtils.multiRow) {
            rightMenuLayout.rightMargin = DensityUtils.dpToPx(context, 25);
            menuContainer.setBackground(ViewStyles.createCornerDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioMoreThan4));
        } else {
            menuContainer.setBackground(ViewStyles.createCornerDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioLessThan4));
        }
        // Mirror of rightGridLayout: left margin 10 dp, right margin 40 dp for multi-row or 60 dp
        // otherwise, and height menuHeight - 5 dp, all fixed at the first call.
        if (leftGridLayout == null) {
            leftGridLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, menuHeight - 5));
            leftGridLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftGridLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            leftGridLayout.leftMargin = DensityUtils.dpToPx(context, 10);
            if (ScreenUtils.multiRow) {
                leftGridLayout.rightMargin = DensityUtils.dpToPx(context, 40);
            } else {
                leftGridLayout.rightMargin = DensityUtils.dpToPx(context, 60);
            }
        }
        menuContainer.setLayoutParams(rightMenuLayout);
        menuGrid.setLayoutParams(leftGridLayout);
        // Puts the ball icon at the right edge of the panel, so the grid opens to its left.
        floatMenuLeftIcon.setLayoutParams(rightBallLayout);
        menuCodeRed.setLayoutParams(codeRedRightLayout);
        return menuView;
    }

    public View layoutRightExpanded() {
        if (rightBallLayout == null) {
            rightBallLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, 50));
            rightBallLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightBallLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Built here only if no other method built it first; in that case the top margin is 45 dp
        // rather than the collapsed layout's 30.
        if (codeRedRightLayout == null) {
            codeRedRightLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 8), DensityUtils.dpToPx(context, 8));
            codeRedRightLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            codeRedRightLayout.rightMargin = DensityUtils.dpToPx(context, 45);
            codeRedRightLayout.topMargin = DensityUtils.dpToPx(context, 45);
        }
        if (rightMenuExpandedLayout == null) {
            rightMenuExpandedLayout = createMenuLayout();
            rightMenuExpandedLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // Written on every call, like the left expanded margin.
        rightMenuExpandedLayout.rightMargin = DensityUtils.dpToPx(context, 25);
        menuContainer.setBackground(ViewStyles.createCornerDrawable(context, XYTheme.floatBacKColor, XYTheme.floatRadioMoreThan4));
        if (leftGridExpandedLayout == null) {
            // Grid width by item count, as in createGridLayout, pinned to the right with a 40 dp
            // right margin.
            leftGridExpandedLayout = createGridLayout();
            leftGridExpandedLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            leftGridExpandedLayout.leftMargin = DensityUtils.dpToPx(context, 10);
            leftGridExpandedLayout.rightMargin = DensityUtils.dpToPx(context, 40);
        }
        centerSingleInfoText();
        menuContainer.setLayoutParams(rightMenuExpandedLayout);
        menuGrid.setLayoutParams(leftGridExpandedLayout);
        floatMenuLeftIcon.setLayoutParams(rightBallLayout);
        menuCodeRed.setLayoutParams(codeRedRightLayout);
        return menuView;
    }

    public View getFloatBallView() {
        return floatBallView;
    }

    private static RelativeLayout.LayoutParams codeRedTopLeftLayout;
    private static RelativeLayout.LayoutParams codeRedTopRightLayout;
    private static RelativeLayout.LayoutParams codeRedLeftLayout;

    /**
     * Places the 8 x 8 dp red dots. With the ball on the right, the ball's dot sits top-left and
     * the menu's dot near the right edge. Otherwise the ball's dot sits top-right and the menu's
     * dot 50 dp in from the left. The params for each side are cached in statics after the first
     * call.
     */
    public void layoutCodeRed(boolean isRight) {
        if (isRight) {
            if (codeRedTopLeftLayout == null) {
                codeRedTopLeftLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 8), DensityUtils.dpToPx(context, 8));
                codeRedTopLeftLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                codeRedTopLeftLayout.topMargin = DensityUtils.dpToPx(context, 10);
            }
            if (codeRedRightLayout == null) {
                codeRedRightLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 8), DensityUtils.dpToPx(context, 8));
                codeRedRightLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                codeRedRightLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                codeRedRightLayout.rightMargin = DensityUtils.dpToPx(context, 50);
            }
            menuCodeRed.setLayoutParams(codeRedRightLayout);
            floatCodeRed.setLayoutParams(codeRedTopLeftLayout);
        } else {
            if (codeRedTopRightLayout == null) {
                codeRedTopRightLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 8), DensityUtils.dpToPx(context, 8));
                codeRedTopRightLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                codeRedTopRightLayout.topMargin = DensityUtils.dpToPx(context, 10);
            }
            // Only vertical centring is set, so the 50 dp left margin counts from the parent's
            // default left edge.
            if (codeRedLeftLayout == null) {
                codeRedLeftLayout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 8), DensityUtils.dpToPx(context, 8));
                codeRedLeftLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                codeRedLeftLayout.leftMargin = DensityUtils.dpToPx(context, 50);
            }
            menuCodeRed.setLayoutParams(codeRedLeftLayout);
            floatCodeRed.setLayoutParams(codeRedTopRightLayout);
        }
    }

    /**************************************** 列表点击事件 ******************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position indexes menuData, the list the adapter was built on. The "tag" value is unboxed
        // from Integer, so a map without it would throw NullPointerException.
        int tag = (Integer) menuData.get(position).get("tag");
        switch (tag) {//tag是获取指定的数据项(按钮)的标记(也就是前面按钮的标记)
            case 1:
                // Cases 1 to 5 and 8 first close the menu unless it is pinned; cases 6 and 7 leave
                // it as it is. Each case reads XYSdkPresenter.userInfo.id, so userInfo must be
                // set.
                refreshFloatingItems();
                XYLoginCenter.instance().accountManagement(((Activity) context));
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_account", "1");
                break;
            case 2:
                refreshFloatingItems();
                XYLoginCenter.instance().getNotice(((Activity) context), true);
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_Notice", "1");
                break;
            case 3:
                refreshFloatingItems();
                XYLoginCenter.instance().getGift(((Activity) context));
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_Gift", "1");
                break;
            case 4:
                refreshFloatingItems();
                XYLoginCenter.instance().getHelpService(((Activity) context));
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
                break;
            case 5:
                refreshFloatingItems();
                // Case 5 passes its event label to getAppHelp instead of calling openisclick here.
                XYLoginCenter.instance().getAppHelp(((Activity) context), "BallFunction_DownApp_Android");
                break;
            case 6:
                XYLoginCenter.instance();
                XYLoginCenter.callback.indexWeb();
                StringUtils.openisclick(context, "0", XYSdkPresenter.userInfo.id, "BallFunction_home", "1");
                break;
            case 7:
                XYLoginCenter.instance();
                XYLoginCenter.callback.refresh();
                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_refresh", "1");
                break;
            case 8:
                refreshFloatingItems();
                // When real-name data is already held, the ball is hidden and the stored identity
                // is shown; otherwise isFromManger is set before the real-name flow opens.
                if (StringUtils.isRealName) {
                    XYLoginCenter.instance();
                    XYLoginCenter.hideFloatball(((Activity) context));
                    showRealNameDialog();
                } else {
                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName(((Activity) context));
                }

                StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "BallFunction_realname", "1");
                break;
            default:
                // setupMenuGrid builds maps only from beans tagged 1 to 8, so those maps do not
                // reach this branch.
                Toast.makeText(context, tag + "", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 根据菜单数量创建菜单布局参数
     **/
    private RelativeLayout.LayoutParams createMenuLayoutForCount(RelativeLayout.LayoutParams layout) {
        // A single row is 70 dp plus 50 dp per item: 1 item gives 120, 2 give 170, 3 give 220, 4
        // give 270. Multi-row is a fixed 250 dp. The height is always menuHeight. The parameter is
        // overwritten in every branch.
        if (!ScreenUtils.multiRow) {
            switch (menuData.size()) {
                case 1:
                    layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 120), DensityUtils.dpToPx(context, menuHeight));
                    break;
                case 2:
                    layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 170), DensityUtils.dpToPx(context, menuHeight));
                    break;
                case 3:
                    layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 220), DensityUtils.dpToPx(context, menuHeight));
                    break;
                case 4:
                    layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 270), DensityUtils.dpToPx(context, menuHeight));
                    break;
                default:
                    // Any other count, e.g. an empty menu, by the same rule: 70 dp plus 50 dp an item.
                    layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 70 + 50 * menuData.size()), DensityUtils.dpToPx(context, menuHeight));
                    break;
            }
        } else {
            layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 250), DensityUtils.dpToPx(context, menuHeight));
        }
        return layout;
    }

    /**
     * Both branches build the same size: 270 dp wide and menuHeight + amountInfoHeight tall, e.g.
     * 50 + amountInfoHeight dp for a single row.
     */
    private RelativeLayout.LayoutParams createMenuLayout() {
        RelativeLayout.LayoutParams layout;
        if (!ScreenUtils.multiRow) {
            layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 270), DensityUtils.dpToPx(context, menuHeight + ScreenUtils.amountInfoHeight));
        } else {
            layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 270), DensityUtils.dpToPx(context, menuHeight + ScreenUtils.amountInfoHeight));
        }
        return layout;
    }

    /**
     * Grid width is 50 dp per column, e.g. 3 items give 150 dp. Multi-row is capped at 200 dp,
     * four columns wide.
     */
    private RelativeLayout.LayoutParams createGridLayout() {
        RelativeLayout.LayoutParams layout = null;
        if (!ScreenUtils.multiRow) {
            switch (menuData.size()) {
                case 1:
                    layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, menuHeight - 5));
                    break;
                case 2:
                    layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 100), DensityUtils.dpToPx(context, menuHeight - 5));
                    break;
                case 3:
                    layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 150), DensityUtils.dpToPx(context, menuHeight - 5));
                    break;
                case 4:
                    layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200), DensityUtils.dpToPx(context, menuHeight - 5));
                    break;
                default:
                    // An empty menu, e.g. when every code was unknown, gives a width of 50 * 0 = 0
                    // dp.
                    layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 50 * menuData.size()), DensityUtils.dpToPx(context, menuHeight - 5));
                    break;
            }
        } else {
            layout = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200), DensityUtils.dpToPx(context, menuHeight - 5));
        }
        return layout;
    }

    /**
     * A pinned menu stays open. Otherwise the open flag is cleared and the floating item is
     * refreshed against the game Activity.
     */
    private void refreshFloatingItems() {
        if (!ScreenUtils.isMenuPinned) {
            ScreenUtils.isMenuOpen = false;
            XYFloatingItems.refreshFloatingItem(StringUtils.gameActivity);
        }
    }

    /**
     * The dialog cannot be cancelled, so the close icon is its only exit. Closing also shows the
     * ball again, which case 8 of onItemClick hid before calling this.
     */
    public void showRealNameDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        alertDialog.setContentView(ResourceIdResolver.getIdentifier(context, "layout", "xyyou_dialog_identitycard"));
        // The views are looked up in the dialog's window after setContentView, because they only
        // exist once that layout is set.
        final ImageView close = alertDialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(context, "id", "xyyou_iv_close"));
        final TextView name = alertDialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(context, "id", "xyyou_tv_identitycard_name"));
        final TextView card = alertDialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(context, "id", "xyyou_tv_identitycard_id"));
        // Name and card are filled only when non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(StringUtils.realname)) {
            name.setText(StringUtils.stringName(StringUtils.realname));
        }
        if (!TextUtils.isEmpty(StringUtils.realcard)) {
            // An 18-character card number gets the longer mask string, and any other length gets
            // the shorter one.
            if (StringUtils.realcard.length() == 18) {
                card.setText(StringUtils.getString(StringUtils.realcard, "**************", 2, 2));
            } else {
                card.setText(StringUtils.getString(StringUtils.realcard, "***********", 2, 2));
            }
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                XYLoginCenter.instance();
                XYLoginCenter.showFloatball(StringUtils.gameActivity);
            }
        });
    }

}
