/*
 * Shows a user-center screen for the account held in XYSdkPresenter.userInfo. It displays the
 * masked account, the UID and the real-name status, and a grid of feature tiles chosen by
 * XYSdkPresenter.settings.floatSwitchSet. onCreate resolves every view by resource name, then
 * bindUserInfo styles them, starts fetchUserStatus, builds the tiles through loadFloatItems and
 * setupGrid, and wires the click listeners. fetchUserStatus decrypts the server's answer into
 * static StringUtils fields and updates the real-name label, and onResume repeats that call. Grid
 * taps go through onItemClick, which switches on each tile's "tag" and calls XYLoginCenter; the
 * static tile lists are shared by every instance and rebuilt on each open.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.UserCenterAdapter;
import com.xy.common.xysdk.ConfigBean;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.Logger;
import com.ys.floatingitem.ScreenUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the grid's item-click listener, so a tile tap lands in onItemClick with the
 * tile's position in dataList.
 */
public class XYUserCenterActivity extends BaseControlActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private LinearLayout contentLayout;
    private RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Inflated in onCreate with no parent and never attached to this screen; setupGrid only gives
     * it 70 by 100 dp layout params.
     */
    private static View itemView;
    /**
     * One map per grid cell with keys img (drawable id), text (label), tag (feature code as an
     * int) and icon (asset file name); onItemClick indexes this list by grid position, so it must
     * be the same list the adapter shows.
     */
    private static List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * One ConfigBean per enabled feature, in settings order: code holds the drawable id, name the
     * label, count the numeric feature code and label the asset file name.
     */
    private static List<ConfigBean> floatItems = new ArrayList<>();
    private ImageView itemIcon, helpIcon, closeIcon;
    private TextView itemText, switchText, loginText, phoneText, uidText, realNameText, accountText, accountLabelText;
    private UserCenterAdapter gridAdapter;
    private RelativeLayout bgLayout, realNameLayout, switchBackLayout, accountLayout, switchLayout, realNameBackLayout, uidLayout, uidBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every layout and id in this class is looked up by type and name at run time, so a
        // renamed resource yields an unresolved id rather than a build error.
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_usercenter"));

        contentLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_usercenter"));
        bgLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_rl_usercenter_bg"));
        realNameLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_usercenter_realname"));
        accountLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_zi_account"));

        switchLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_usercenter_switch"));
        uidLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_usercenter_uid"));

        switchBackLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_usercenter_switch_bck"));
        uidBackLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_usercenter_uid_bck"));
        realNameBackLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_usercenter_realname_bck"));

        gridView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "gird_usercenter"));
        // Because the root is null, the item layout is not added to the hierarchy; itemText and
        // itemIcon below are found inside this detached view, not in the activity layout.
        itemView = LayoutInflater.from(this).inflate(ResourceIdResolver.getIdentifier(this, "layout", "xyyou2_item_usercenter"), null);

        itemText = itemView.findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_usercener_txt"));
        itemIcon = itemView.findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_usercener_icon"));
        helpIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_zi_account"));
        closeIcon = findViewById(ResourceIdResolver.getIdentifier(this, "id", "iv_usercenter_switch"));
        switchText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_usercenter_switch"));
        loginText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_usercenter_login"));
        phoneText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_usercenter_phone"));
        uidText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_usercenter_uid_name"));
        realNameText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_usercenter_relaname"));
        accountText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_zi_account"));
        accountLabelText = findViewById(ResourceIdResolver.getIdentifier(this, "id", "tv_zi_account_txt"));
        // Must come after all lookups above, since bindUserInfo dereferences every one of these
        // fields.
        bindUserInfo();

    }

    /**
     * Fills and styles the header from XYSdkPresenter.userInfo, then builds the grid and the click
     * listeners.
     */
    private void bindUserInfo() {
        switchLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, switchLayout, 90, 20, 0, XYTheme.uidbgColor, XYTheme.uidbgColor, 9, 9, 9, 9));
        uidLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, uidLayout, 120, 20, 0, XYTheme.uidbgColor, XYTheme.uidbgColor, 9, 9, 9, 9));
        realNameLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, realNameLayout, 60, 20, 0, XYTheme.uidbgColor, XYTheme.uidbgColor, 9, 9, 9, 9));

        Logger.logError("initView:" + AssetImageLoader.assetDir);
        ViewStyles.setSizedBackground(this, contentLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        bgLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        // A null or empty ischild counts as not a child account; only "1" hides the grid and the
        // real-name row and shows the account row instead.
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.ischild) ? false : XYSdkPresenter.userInfo.ischild.equals("1")) {
            gridView.setVisibility(View.GONE);
            realNameLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            realNameLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
        }
        // Type "1" or a mobile-number-shaped account keeps the first three and last four
        // characters, so "13812345678" is shown as "138****5678"; any other account is shown in
        // full.
        if (XYSdkPresenter.userInfo.type.equals("1") || StringUtils.isMobileNO(XYSdkPresenter.userInfo.account)) {
            phoneText.setText(XYSdkPresenter.userInfo.account.substring(0, 3) + "****" + XYSdkPresenter.userInfo.account.substring(XYSdkPresenter.userInfo.account.length() - 4, XYSdkPresenter.userInfo.account.length()));
        } else {
            phoneText.setText(XYSdkPresenter.userInfo.account);
        }
        uidText.setText("UID " + XYSdkPresenter.userInfo.id);
        // Runs asynchronously without a loading dialog; realNameText gets its text later in the
        // response callback, while its style is set just below.
        fetchUserStatus(false);
        ViewStyles.setTextStyle(loginText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyles.setTextStyle(switchText, XYTheme.buttonSize, XYTheme.supportColor);

        ViewStyles.setTextStyle(phoneText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyles.setTextStyle(uidText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(realNameText, XYTheme.buttonSize, XYTheme.supportColor);

        ViewStyles.setTextStyle(accountLabelText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyles.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.primaryColor);

        helpIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou3_usercenter_help.png"));
        closeIcon.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
        // loadFloatItems ends by calling setupGrid, so the grid exists before the listeners are
        // attached.
        loadFloatItems();
        setClickListeners();
    }

    /**
     * Wires the header rows and icons; each listener reads the static user and flag state when
     * tapped, not when attached.
     */
    public void setClickListeners() {
        switchBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSwitchDialog();
            }
        });
        uidBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the UID to the clipboard through StringUtils, with "UID已复制" as the
                // message text.
                StringUtils.copyText(XYSdkPresenter.userInfo.id, XYUserCenterActivity.this, "UID已复制");
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        realNameBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same branch as tile 8 in onItemClick: when StringUtils.isRealName is set, the
                // float ball is hidden and XYRealNamedActivity opens; otherwise isFromManger is
                // set before XYLoginCenter.getRealName is asked to handle it.
                if (StringUtils.isRealName) {
                    XYLoginCenter.instance().hideFloatball(XYUserCenterActivity.this);
                    openRealName();
                } else {
                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName(XYUserCenterActivity.this);
                }
            }
        });
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XYLoginCenter.instance().getHelpService(XYUserCenterActivity.this);
                // Passes the uid and the key "BallFunction_support" to openisclick, matching what
                // the tile with code 4 sends.
                StringUtils.openisclick(XYUserCenterActivity.this, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
            }
        });
    }


    /**
     * Turns the configured feature codes into floatItems; if settings or floatSwitchSet is null it
     * returns before setupGrid, and the grid gets no adapter.
     */
    private void loadFloatItems() {
        if (XYSdkPresenter.settings == null) {
            return;
        }

        if (XYSdkPresenter.settings.floatSwitchSet == null) {
            return;
        }
        // Built again on each open: tile 1 carries the account now logged in.
        floatItems.clear();
        dataList.clear();
        // Counts raw codes, not built tiles, so codes 2 and 9 count too: ["1","2","9","3","4"]
        // sets the flag although only three tiles are built; setupGrid reads it to choose the
        // column count.
        if (XYSdkPresenter.settings.floatSwitchSet.size() > 4) {
            ScreenUtils.hasManyItems = true;
        } else {
            ScreenUtils.hasManyItems = false;
        }

        for (int i = 0; i < XYSdkPresenter.settings.floatSwitchSet.size(); i++) {
            ConfigBean floatItem = new ConfigBean();

            // Codes are compared as strings; any code not listed is skipped without a tile, and
            // count stores the same code as an int so it becomes the tile's tag.
            switch (XYSdkPresenter.settings.floatSwitchSet.get(i)) {
                case "1":
                    floatItem.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_account");
                    floatItem.name = StringUtils.account;
                    floatItem.label = "xyyou3_usercenter_account.png";
                    floatItem.count = 1;
                    floatItems.add(floatItem);
                    break;
                case "2":
                    // Code 2 is accepted but builds no tile.
                    break;
                case "9":
                    // Code 9 adds no tile; it only sets StringUtils.isAccountCancel, which this
                    // class never clears.
                    StringUtils.isAccountCancel = true;
                    break;
                case "3":
                    floatItem.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_gift");
                    floatItem.name = "游戏礼包";
                    floatItem.count = 3;
                    floatItem.label = "xyyou3_usercenter_gift.png";
                    floatItems.add(floatItem);
                    break;
                case "4":
                    floatItem.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_help");
                    floatItem.name = "客服";
                    floatItem.count = 4;
                    floatItem.label = "xyyou3_usercenter_help.png";
                    floatItems.add(floatItem);
                    break;
                case "5":
                    floatItem.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_gamehelp");
                    floatItem.name = "游戏助手";
                    floatItem.count = 5;
                    floatItem.label = "xyyou3_usercenter_gamehelp.png";
                    floatItems.add(floatItem);
                    break;
                case "6":
                    floatItem.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_home");
                    floatItem.name = "首页";
                    floatItem.count = 6;
                    floatItem.label = "xyyou3_usercenter_home.png";
                    floatItems.add(floatItem);
                    break;
                case "7":
                    floatItem.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_refresh");
                    floatItem.name = "刷新";
                    floatItem.count = 7;
                    floatItem.label = "xyyou3_usercenter_refresh.png";
                    floatItems.add(floatItem);
                    break;
                case "8":
                    floatItem.code = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_realname");
                    floatItem.name = "实名认证";
                    floatItem.count = 8;
                    floatItem.label = "xyyou3_usercenter_realname.png";
                    floatItems.add(floatItem);
                    break;
            }

        }
        // Called only when settings were present, after both lists have been refilled.
        setupGrid();
    }


    /**
     * Copies at most three tiles into dataList and adds a "more" tile when there are extra, then
     * binds the grid adapter.
     */
    private void setupGrid() {
        // dataList is static; loadFloatItems empties it before each build.
        if (dataList.size() == 0) {
            // The first three tiles go in as they are; with five tiles, dataList ends with three
            // tiles plus the more tile (four cells), and with exactly three there is no more tile.
            for (int i = 0; i < floatItems.size(); i++) {
                if (i > 2) {
                    break;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("img", floatItems.get(i).code);
                map.put("text", floatItems.get(i).name);
                map.put("tag", floatItems.get(i).count);
                map.put("icon", floatItems.get(i).label);
                dataList.add(map);
            }
            if (floatItems.size() > 3) {
                int moreIcon = ResourceIdResolver.getIdentifier(this, "drawable", "xyyou3_usercenter_more");
                Map<String, Object> map = new HashMap<>();
                map.put("img", moreIcon);
                map.put("text", "更多功能");
                // Tag 88 lies outside the feature codes 1 to 9, so onItemClick can tell the more
                // tile apart and open XYUserCenterMoreActivity.
                map.put("tag", 88);
                map.put("icon", "xyyou3_usercenter_more.png");
                dataList.add(map);
            }
        }
        Logger.logInfo("dataList.size():" + dataList.size());

        // Only img and text are mapped to the item's icon and text views; tag and icon travel in
        // the map without this from/to binding.
        String[] from = {"img", "text"};
        int[] to = {ResourceIdResolver.getIdentifier(this, "id", "iv_usercener_icon"), ResourceIdResolver.getIdentifier(this, "id", "tv_usercener_txt")};

        gridAdapter = new UserCenterAdapter(this, dataList,
                ResourceIdResolver.getIdentifier(this, "layout", "xyyou2_item_usercenter"),
                from,
                to);
        // Returning true on ACTION_MOVE consumes drags so the grid does not scroll; down and up
        // are not consumed, so taps still reach onItemClick.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MotionEvent.ACTION_MOVE == event.getAction();
            }
        });
        // With four or fewer configured codes, every cell goes in one row: two cells give two
        // columns; otherwise the layout's own column setting is kept.
        if (!ScreenUtils.hasManyItems) {
            gridView.setNumColumns(dataList.size());
        }
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

        // 70 by 100 dp converted to pixels for this screen's density, centred vertically.
        itemLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 70), DensityUtils.dpToPx(this, 100));
        itemLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        itemView.setLayoutParams(itemLayoutParams);

    }

    /**
     * Reads the cell's tag, unboxed from the map, and routes it; most cases also call openisclick
     * with the uid and a feature key.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        int floatcount = (int) dataList.get(index).get("tag");
        switch (floatcount) {
            case 1:
                // Hidden, not removed, before account management opens; onResume makes it visible
                // again when this screen returns.
                contentLayout.setVisibility(View.INVISIBLE);
                XYLoginCenter.instance().accountManagement(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_account", "1");

                break;
            case 2:
                // Shows a toast with the text "该功能已下架" and 2 as the last argument.
                ToastUtils.showSuccessTipAt(this, "该功能已下架", 2);
                break;
            case 3:
                XYLoginCenter.instance().getGift(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_Gift", "1");
                break;
            case 4:
                XYLoginCenter.instance().getHelpService(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
                break;
            // Home passes "0" as the second openisclick argument, where the other tiles pass "1".
            case 6:
                XYLoginCenter.instance().callback.indexWeb();
                StringUtils.openisclick(this, "0", XYSdkPresenter.userInfo.id, "BallFunction_home", "1");
                break;
            case 7:
                XYLoginCenter.instance().callback.refresh();
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_refresh", "1");
                break;
            case 8:
                if (StringUtils.isRealName) {
                    XYLoginCenter.instance().hideFloatball(this);
                    openRealName();
                } else {
                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName(XYUserCenterActivity.this);
                }
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_realname", "1");
                break;
            // Code 5 passes its key straight to getAppHelp and makes no openisclick call here.
            case 5:
                XYLoginCenter.instance().getAppHelp(XYUserCenterActivity.this, "BallFunction_DownApp_Android");
                break;
            // The more tile opens the full feature list in XYUserCenterMoreActivity.
            case 88:
                startActivity(new Intent(XYUserCenterActivity.this, XYUserCenterMoreActivity.class));
                break;
            default:
                // Any other tag is shown as a raw number in a short toast.
                Toast.makeText(this, "" + floatcount, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds a switch-account confirmation dialog; show() must come before setContentView, because
     * an AlertDialog installs its own content when it is first shown and would replace a layout
     * set earlier.
     */
    public void showSwitchDialog() {
        AlertDialog dialog = new AlertDialog.Builder(XYUserCenterActivity.this).create();
        dialog.show();
        dialog.setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_dialog_select"));
        // Views are looked up on the dialog's window, since the custom layout lives there and not
        // in the activity layout.
        RelativeLayout rl_dialog_back = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "rl_dialog_back"));
        RelativeLayout xyyou_lly_content_dialog = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_lly_content_dialog"));
        ViewStyles.setSizedBackground(this, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        xyyou_lly_content_dialog.setBackground(ViewStyles.createSizedCornerDrawable(this, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        Logger.logError("XYTheme.systemWidth" + XYTheme.systemWidth + "|| XYTheme.systemHeight:" + XYTheme.systemHeight);
        TextView xyyou_tv_content_dialog = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
        TextView xyyou_tv_ok_dialog = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
        TextView xyyou_tv_cancel_dialog = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
        //适配尺寸
        ViewStyles.setTextStyle(xyyou_tv_content_dialog, XYTheme.loginTipSize, XYTheme.primaryColor);
        xyyou_tv_ok_dialog.setText("取消");
        xyyou_tv_cancel_dialog.setText("确定");
        ViewStyles.setTextStyle(xyyou_tv_cancel_dialog, XYTheme.buttonSize, XYTheme.buttonColor);
        xyyou_tv_cancel_dialog.setBackground(ViewStyles.createSizedCornerDrawable(this, xyyou_tv_cancel_dialog, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        // The view labelled "取消" gets an outlined corner drawable, while the other button gets a
        // filled mainColor background.
        xyyou_tv_ok_dialog.setBackground(ViewStyles.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyles.setTextStyle(xyyou_tv_ok_dialog, XYTheme.buttonSize, XYTheme.mainColor);
        xyyou_tv_content_dialog.setText("确定切换其他账号？");
        // This second style call on the same view sets supportColor, replacing the mainColor set
        // two lines above.
        ViewStyles.setTextStyle(xyyou_tv_ok_dialog, XYTheme.buttonSize, XYTheme.supportColor);
        // The "cancel" view carries the confirm text and performs the switch
        xyyou_tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loginType is set to 1 before logout is requested; the dialog and this screen are
                // closed first, and the finishing activity is still passed as the logout context.
                StringUtils.loginType = 1;
                dialog.dismiss();
                finish();
                XYLoginCenter.instance().logout(XYUserCenterActivity.this);
            }
        });
        xyyou_tv_ok_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; the account stays logged in.
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens XYRealNamedActivity on top of this screen with no extras.
     */
    public void openRealName() {
        startActivity(new Intent(this, XYRealNamedActivity.class));

    }

/**
 * Requests the account status for the current token and uid and updates static StringUtils fields
 * and the real-name label; it does nothing without a logged-in user.
 */
private void fetchUserStatus(Boolean showLoadingDialog) {
    if (XYSdkPresenter.userInfo == null) {
        return;
    }


    if (showLoadingDialog) {
        showLoading();
    }
    // The whole query, including token and uid, is passed to AESencryption together with the
    // endpoint, and the result is what Soul.get requests.
    Soul.get(
            StringUtils.AESencryption(
                    this, new StringBuilder()
                    .append("bd_vid=" + StringUtils.bdVid)
                    .append("&design_id=" + StringUtils.desginId)
                    .append("&token=" + XYSdkPresenter.userInfo.token)
                    .append("&uid=" + XYSdkPresenter.userInfo.id),
                    "https://www.sdkhost.example/sdkv3/profile/getUserStatus")

    ).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
    }, this) {
        // The loading dialog is dismissed first, before the body is checked.
        @Override
        public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
            try {

                if (showLoadingDialog) {
                    dismissLoading();
                }

                // A non-success body leaves every field and the label unchanged.
                XYCommonResp<TokenOrder> resp = response.body();
                if (response.body().isSuccess()) {
                    // The payload arrives in result.orderNo and goes to AESdecrypt with
                    // result.token as the second argument; the JSON text is then parsed into
                    // XY2AccountManagement.
                    String decodeJson = StringUtils.AESdecrypt(resp.result.orderNo, resp.result.token);
                    XY2AccountManagement xy2AccountManagement = new Gson().fromJson(decodeJson, XY2AccountManagement.class);
                    // Stored statically so other screens can read the real name, card, password
                    // phone and login phone without a new request.
                    StringUtils.realcard = xy2AccountManagement.realcard;
                    StringUtils.realname = xy2AccountManagement.realname;
                    StringUtils.pwdPhone = xy2AccountManagement.pwdPhone;
                    StringUtils.loginPhone = xy2AccountManagement.loginMobile;
                    // Only "1" shows "已实名"; any other value, null included, shows "未实名", and
                    // isbang is stored in both branches.
                    if (TextUtils.equals(xy2AccountManagement.isbang, "1")) {
                        StringUtils.isbang = xy2AccountManagement.isbang;
                        realNameText.setText("已实名");
                    } else {
                        StringUtils.isbang = xy2AccountManagement.isbang;
                        realNameText.setText("未实名");
                    }

                }
            } catch (Exception e) {
                // Any failure while reading, decrypting or parsing is only printed, and the label
                // keeps its previous text.
                e.printStackTrace();
            }
        }
    });
}


    /**
     * onResume also runs right after onCreate, so the first open sends the status request twice;
     * later returns refresh the real-name label.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchUserStatus(false);
        // Restores the content that tile 1 hid before opening account management.
        if (contentLayout.getVisibility() == View.INVISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
