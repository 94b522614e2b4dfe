/*
 * Shows a grid of the floating-ball features that do not fit on the first page, and runs the
 * chosen feature when an entry is tapped. onCreate binds the views and calls initViews, which
 * styles the backgrounds and title. loadFloatItems then turns the switch codes in
 * XYSdkPresenter.settings.floatSwitchSet into ConfigBean entries, and setupGridView copies every
 * entry after the first three into the map list behind the grid adapter. onItemClick reads the
 * "tag" of the tapped map and dispatches to XYLoginCenter, and most branches also call
 * StringUtils.openisclick with an event name. The hardware back key is swallowed, so the back
 * image is the way out.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.ConfigBean;
import com.xy.common.xysdk.UserCenterAdapter;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.ys.floatingitem.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XYUserCenterMoreActivity extends BaseControlActivity implements AdapterView.OnItemClickListener {
    /**
     * Inflated in onCreate from the item layout with no parent; its icon and text views are looked
     * up there and setupGridView gives it fixed layout params.
     */
    private static View itemView;
    /**
     * One map per grid cell with keys img, text, tag and icon. It is static, so it is shared by
     * every instance and cleared in loadFloatItems before each rebuild.
     */
    private static List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Every kept feature in floatSwitchSet order, with code "2" excluded; only entries from index
     * 3 on reach dataList.
     */
    private static List<ConfigBean> configList = new ArrayList<>();
    private GridView gridView;
    private UserCenterAdapter adapter;
    private RelativeLayout.LayoutParams gridParams;
    private LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    private ImageView backButton, iconView, closeButton;
    private TextView titleText;
    private TextView itemText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and ids are resolved by name through ResourceIdResolver, so renaming a resource
        // is not caught at compile time.
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_usercenter_more"));

        contentLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_usercenter"));
        rootLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_rl_usercenter_bg"));

        backButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_query_back"));
        gridView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "gird_usercenter_more"));
        itemView = LayoutInflater.from(XYUserCenterMoreActivity.this).inflate(ResourceIdResolver.getIdentifier(this, "layout", "xyyou2_item_usercenter"), null);
        itemText = itemView.findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_usercener_txt"));
        titleText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_title"));
        iconView = itemView.findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_usercener_icon"));

        // 获取已有的关闭按钮
        closeButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_iv_close"));

        // The back icon is loaded by its file name through AssetImageLoader rather than from a
        // drawable id.
        backButton.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        backButton.setVisibility(View.VISIBLE);
        // With the close button hidden and the back key consumed in dispatchKeyEvent, the finish()
        // in setBackListener is the exit from this page.
        closeButton.setVisibility(View.GONE);

        // All views must be bound before this call, because initViews styles contentLayout,
        // rootLayout and titleText and wires backButton.
        initViews();
    }

    private void initViews() {
        // Sizes and colours come from static XYTheme fields, so the page uses whatever theme
        // values are set when it opens.
        ViewStyles.setSizedBackground(this, contentLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        rootLayout.setBackground(
                ViewStyles.createSizedCornerDrawable(
                        this,
                        rootLayout,
                        XYTheme.UIWidth,
                        XYTheme.UIHeight,
                        XYTheme.backgroundColor,
                        XYTheme.UIRadius
                )
        );
        titleText.setText("更多功能");
        ViewStyles.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        // If loadFloatItems returns early, the grid gets no adapter, but setBackListener below
        // still runs so the page can be closed.
        loadFloatItems();
        setBackListener();
    }

    public void setBackListener() {
        // 返回关闭按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取浮球项列表
     */
    private void loadFloatItems() {
        // Without settings or a switch list nothing is built and setupGridView is not reached.
        if (XYSdkPresenter.settings == null) {
            return;
        }
        if (XYSdkPresenter.settings.floatSwitchSet == null) {
            return;
        }

        // This static flag, read in setupGridView, counts raw switch codes, including "2" and
        // unknown codes, not the features kept. Example: codes 1,2,3,4,5 give five codes, so the
        // flag is true although only four features are kept.
        if (XYSdkPresenter.settings.floatSwitchSet.size() > 4) {
            ScreenUtils.hasManyItems = true;
        } else {
            ScreenUtils.hasManyItems = false;
        }
        // Built again on each open: the switch list may have changed since the last one.
        configList.clear();
        // dataList must be emptied here because setupGridView refills it only when it is empty;
        // without this a reopened page would keep the previous rows.
        dataList.clear();
        for (int i = 0; i < XYSdkPresenter.settings.floatSwitchSet.size(); i++) {


            // A ConfigBean is created for every code but added to configList only in the matched
            // cases.
            ConfigBean con = new ConfigBean();
            // Codes are strings. Each known code fills the icon id (code), display name, numeric
            // tag (count) and asset file name (label), while code "2" and any unknown value add
            // nothing.
            switch (XYSdkPresenter.settings.floatSwitchSet.get(i)) {
                //账号管理
                case "1":
                    con.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_account");
                    con.name = StringUtils.account;
                    con.label = "xyyou3_usercenter_account.png";
                    con.count = 1;
                    configList.add(con);
                    break;
                case "2":
                    //用户中心里面不显示公告
                    break;
                case "3":
                    con.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_gift");
                    con.name = "游戏礼包";
                    con.count = 3;
                    con.label = "xyyou3_usercenter_gift.png";
                    configList.add(con);
                    break;
                case "4":
                    con.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_help");
                    con.name = "客服";
                    con.count = 4;
                    con.label = "xyyou3_usercenter_help.png";
                    configList.add(con);
                    break;

                case "5":
                    con.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_gamehelp");
                    con.name = "游戏助手";
                    con.count = 5;
                    con.label = "xyyou3_usercenter_gamehelp.png";
                    configList.add(con);
                    break;

                case "6":
                    con.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_home");
                    con.name = "首页";
                    con.count = 6;
                    con.label = "xyyou3_usercenter_home.png";
                    configList.add(con);
                    break;
                case "7":
                    con.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_refresh");
                    con.name = "刷新";
                    con.count = 7;
                    con.label = "xyyou3_usercenter_refresh.png";
                    configList.add(con);
                    break;

                case "8":
                    con.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_realname");
                    con.name = "实名认证";
                    con.count = 8;
                    con.label = "xyyou3_usercenter_realname.png";
                    configList.add(con);
                    break;
            }
        }
        // Runs only after configList is complete, since setupGridView slices it by index.
        setupGridView();// 初始化griveview
    }


    private void setupGridView() {

        // 前三项之后的功能项放在“更多”页面中显示
        if (dataList.size() == 0) {
            // Example: codes 1,3,4,6,7 give configList account, gift, service, home, refresh, so
            // dataList gets home (tag 6) and refresh (tag 7). Indexes count kept entries, so a
            // skipped "2" shifts which features land here.
            for (int i = 0; i < configList.size(); i++) {
                if (i > 2) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("img", configList.get(i).code);
                    map.put("text", configList.get(i).name);
                    map.put("tag", configList.get(i).count);
                    map.put("icon", configList.get(i).label);
                    dataList.add(map);
                }
            }
        }

        Logger.logInfo("dataList.size():" + dataList.size());
        // Only img and text are bound to the cell's icon and text ids; tag is read back in
        // onItemClick.
        String[] from = new String[]{"img", "text"};
        int[] to = new int[]{ResourceIdResolver.getIdentifier(this, "id", "iv_usercener_icon"), ResourceIdResolver.getIdentifier(this, "id", "tv_usercener_txt")};
        adapter = new UserCenterAdapter(this, dataList, ResourceIdResolver.getIdentifier(this, "layout", "xyyou2_item_usercenter"), from, to);
        //gridview 绑定触摸事件，屏蔽滑动
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE consumes drags so the grid cannot scroll, while
                // down and up events still reach it and produce item clicks.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        // With four or fewer switch codes the column count equals the number of rows, so every
        // item sits in one row; otherwise the layout's column count stays. Example: codes 1,3,4,6
        // give one item and one column.
        if (!ScreenUtils.hasManyItems) {
            //设置列数
            gridView.setNumColumns(dataList.size());
        }
        // A transparent selector removes the default pressed highlight on cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter and onItemClick share dataList, so a click position indexes the same map its
        // cell was drawn from.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 50.0F), DensityUtils.dpToPx(this, 45.0F));
        gridParams.addRule(RelativeLayout.CENTER_VERTICAL);
        itemView.setLayoutParams(gridParams);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of the back key return true, so the default back handling
        // never runs; other keys pass through unchanged.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;//屏蔽返回键
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast unboxes the Integer stored under "tag"; every map built in setupGridView has
        // one.
        int type = (int) dataList.get(position).get("tag");
        switch (type) {
            case 1://账号管理
                XYLoginCenter.instance().accountManagement(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_account", "1");
                break;
            case 2://公告
                XYLoginCenter.instance().getNotice(this, true);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_Notice", "1");
                break;
            case 3://礼包页面
                XYLoginCenter.instance().getGift(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_Gift", "1");
                break;


            // Home and refresh call instance() first, discarding its return value, and then use
            // the static XYLoginCenter.callback.
            case 6://返回主页

                XYLoginCenter.instance();
                XYLoginCenter.callback.indexWeb();

                // Unlike the other branches, this call passes "0" as its second argument.
                StringUtils.openisclick(this, "0", XYSdkPresenter.userInfo.id, "BallFunction_home", "1");
                break;
            case 7://刷新
                XYLoginCenter.instance();
                XYLoginCenter.callback.refresh();
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_refresh", "1");
                break;
            case 8://实名认证
                // When StringUtils.isRealName is set, the float ball is hidden and
                // XYRealNamedActivity is opened directly; otherwise the flow goes through
                // getRealName.
                if (StringUtils.isRealName) { //已实名认证 进入认证界面
                    XYLoginCenter.instance();
                    XYLoginCenter.hideFloatball(this);
                    startRealNameActivity();
                } else {//未实名认证  跳转实名认证页
                    // isFromManger is set before getRealName is called.
                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName(this);
                }
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_realname", "1");
                break;
            case 4: //客服
                XYLoginCenter.instance().getHelpService(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
                break;
            // This branch makes no openisclick call.
            case 5://游戏助手
                XYLoginCenter.instance().getAppHelp(this, "BallFunction_DownApp_Android");
                break;
            // Any other tag shows its number in a short toast.
            default:
                Toast.makeText(this, type + "", Toast.LENGTH_SHORT).show();

                break;
        }
    }

    /**
     * Opens XYRealNamedActivity on top of this page without finishing it.
     */
    public void startRealNameActivity() {
        startActivity(new Intent(this, XYRealNamedActivity.class));

    }

}
