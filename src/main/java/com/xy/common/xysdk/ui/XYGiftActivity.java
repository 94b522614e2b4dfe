/*
 * Shows the logged-in user's gift codes in a single ListView, split across two tabs: gifts that
 * can be claimed and gifts already claimed. Each tab's list is fetched from a server endpoint. The
 * query is built from the shared XYSdkPresenter user info and the StringUtils ids, then passed
 * through StringUtils.AESencryption. On a successful reply, the result's orderNo and token are
 * given to StringUtils.AESdecrypt, and the returned string is parsed with Gson. List actions reach
 * the activity as MessageHandler messages: what 0 claims a gift, checking phone binding first when
 * the gift requires it, and what 1 copies a claimed code. A successful claim with status 0
 * switches to the claimed tab.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.Adapter.GiftBagAdapter;
import com.xy.common.xysdk.data.Adapter.GiftReceiveAdapter;
import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.data.ReceiveGiftBean;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.MessageHandler;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XYGiftActivity extends BaseControlActivity implements MessageHandler.MessageCallback {
    private RelativeLayout bgRelativeLayout;
    private LinearLayout bgLinearLayout;
    private Button leftTitleButton;
    private View leftLine;
    private View rightLine;
    private Button rightTitleButton;
    private ImageView closeImageView;
    // 定义变量记录当前选项
    private int selectedTab;
    private Context context;
    private ListView giftListView;
    /**
     * Replaced by the server's list object on each successful load, so it is the same list the
     * adapter receives.
     */
    private List<GiftBean.Gift> giftList = new ArrayList<>();
    private List<GiftReceiveListBean.Gift> receivedGiftList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdResolver.getIdentifier(this, "layout", "xyyou_activity_xygift"));
        // Registers this activity as the shared MessageHandler's callback, so messages with what 0
        // or 1 arrive at onMessage.
        MessageHandler.getInstance().setCallback(this);
        context = this;
        leftTitleButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_lefttitle_head"));
        rightTitleButton = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_righttitle_head"));
        bgLinearLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_lly_xygift_bg"));
        bgRelativeLayout = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xyyou_rl_xygift_bg"));
        closeImageView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_iv_close"));
        leftLine = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_leftline_head"));
        rightLine = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_rightline_head"));
        giftListView = findViewById(ResourceIdResolver.getIdentifier(this, "id", "xy_lv_list"));
        // initDatas ends by calling setListeners, which loads the claimable list. The screen
        // therefore opens on the left tab, matching the initial styling of the lines and buttons.
        initDatas();
    }


    @Override
    public void initDatas() {
        // Styles the left title and line as selected, and the right ones as unselected, before any
        // tab is chosen.
        ViewStyles.setSizedBackground(this, bgLinearLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        bgRelativeLayout.setBackground(ViewStyles.createSizedCornerDrawable(this, bgRelativeLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        ViewStyles.setTextStyle(leftTitleButton, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyles.setTextStyle(rightTitleButton, XYTheme.loginTipSize, XYTheme.primaryColor);
        leftLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        rightLine.setBackgroundColor(Color.parseColor(XYTheme.supportColor));
        closeImageView.setImageBitmap(AssetImageLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        setListeners();
    }

    @Override
    public void setListeners() {
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        rightTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        loadGiftList();
    }

    /**
     * Each call starts a new network load for the chosen tab and restyles the headers. Only 0 and
     * 1 are handled; any other value does nothing. Example: tapping the right title calls
     * selectTab(1). This loads the claimed list, gives the right title the main color and the left
     * the primary color, hides the left underline and shows the right one.
     */
    protected void selectTab(int tag) {
        // 根据用户选择的选项进行操作
        if (tag == 0) {
            // 显示第一个选项的内容
            selectedTab = 0;
            loadGiftList();
            leftLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
            ViewStyles.setTextStyle(leftTitleButton, XYTheme.loginTipSize, XYTheme.mainColor);
            ViewStyles.setTextStyle(rightTitleButton, XYTheme.loginTipSize, XYTheme.primaryColor);
            rightLine.setVisibility(View.INVISIBLE);
            leftLine.setVisibility(View.VISIBLE);
        } else if (tag == 1) {
            // 显示第二个选项的内容
            selectedTab = 1;
            loadReceivedGiftList();
            ViewStyles.setTextStyle(leftTitleButton, XYTheme.loginTipSize, XYTheme.primaryColor);
            ViewStyles.setTextStyle(rightTitleButton, XYTheme.loginTipSize, XYTheme.mainColor);
            leftLine.setVisibility(View.INVISIBLE);
            rightLine.setVisibility(View.VISIBLE);
            rightLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));

        }
    }

    public void loadGiftList() {
        StringBuilder builder = new StringBuilder();
        // Values are joined without URL-encoding, and a null field appears as the text "null". The
        // same parameter set is repeated in each request method.
        builder.append("token=" + XYSdkPresenter.userInfo.token);
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&gid=" + XYSdkPresenter.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        String url = StringUtils.AESencryption(this, builder, "https://www.sdkportal.example/sdkv3/cdk/getGiftList");
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can build an
        // XYCommonResp<TokenOrder> from the reply.
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> body = response.body();
                if (response.body().isSuccess()) {
                    String json = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                    GiftBean giftBean = new Gson().fromJson(json, GiftBean.class);
                    List<GiftBean.Gift> mobileCdkList = new ArrayList<>();
                    // A payload without a giftList shows the server message and empties the
                    // current list. An unsuccessful reply does the same in the other order.
                    if (giftBean.giftList != null) {
                        if (!TextUtils.isEmpty(giftBean.cdk_tips)) {
                        }
                        giftList = giftBean.giftList;
                        for (int i = 0; i < giftList.size(); i++) {
                            GiftBean.Gift gift = giftList.get(i);
                            // Every gift gets the claim-button label and theme colors before the
                            // adapter sees it. Gifts flagged isMobileCdk == 1 are also collected
                            // for reordering.
                            gift.isRedemption = "领取";
                            gift.btTextColor = XYTheme.mainColor;
                            gift.btBackColor = XYTheme.mainColor;
                            if (gift.isMobileCdk == 1) {
                                mobileCdkList.add(gift);
                            }
                        }
                        // 需绑定手机的礼包移到列表末尾，倒序后显示在最前
                        if (giftList.containsAll(mobileCdkList)) {
                            giftList.removeAll(mobileCdkList);
                            giftList.addAll(mobileCdkList);
                        }
                        Collections.reverse(giftList);
                    } else {
                        ToastUtils.showSuccessTipAt(XYGiftActivity.this, response.body().msg, 2);
                        giftList.clear();
                    }
                } else {
                    giftList.clear();
                    ToastUtils.showSuccessTipAt(XYGiftActivity.this, response.body().msg, 2);
                }
                // Reached on success and on failure alike, so a failed load shows an empty list. A
                // new adapter is set on each load.
                giftListView.setAdapter(new GiftBagAdapter(XYGiftActivity.this, giftList, 0));
            }
        });
    }

    /**
     * Sends the same parameters as the list request, plus giftId, and adds sid only when it is
     * non-null. On success, a payload status of 0 switches to the claimed tab, which reloads that
     * list. A phone-bound gift also sets StringUtils.tips to false. The server message is then
     * shown with style 3, while a failed reply uses style 2.
     */
    public void receiveGift(GiftBean.Gift gift) {
        StringBuilder builder = new StringBuilder();
        builder.append("token=" + XYSdkPresenter.userInfo.token);
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&gid=" + XYSdkPresenter.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        builder.append("&giftId=" + gift.giftId);
        if (gift.sid != null) {
            builder.append("&sid=" + gift.sid);
        }
        String url = StringUtils.AESencryption(this, builder, "https://www.sdkportal.example/sdkv3/cdk/receiveGift");
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> body = response.body();
                if (response.body().isSuccess()) {
                    String json = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                    ReceiveGiftBean giftBean = new Gson().fromJson(json, ReceiveGiftBean.class);
                    if (giftBean.status == 0) {
                        selectTab(1);
                    }
                    if (gift.isMobileCdk == 1) {
                        StringUtils.tips = false;
                    }
                    ToastUtils.showSuccessTipAt(XYGiftActivity.this, response.body().msg, 3);
                } else {
                    ToastUtils.showSuccessTipAt(XYGiftActivity.this, response.body().msg, 2);
                }
            }
        });
    }

    /**
     * Follows the same request and decode path as loadGiftList. Each claimed gift gets the
     * copy-button label and theme colors and is logged. A payload without a giftList empties the
     * list with no message shown.
     */
    public void loadReceivedGiftList() {
        StringBuilder builder = new StringBuilder();
        builder.append("token=" + XYSdkPresenter.userInfo.token);
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&gid=" + XYSdkPresenter.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        String url = StringUtils.AESencryption(this, builder, "https://www.sdkportal.example/sdkv3/cdk/giftReceiveList");
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> body = response.body();
                if (response.body().isSuccess()) {
                    String json = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                    GiftReceiveListBean giftBean = new Gson().fromJson(json, GiftReceiveListBean.class);
                    if (giftBean.giftList != null) {
                        if (!TextUtils.isEmpty(giftBean.cdk_tips)) {

                        }
                        receivedGiftList = giftBean.giftList;
                        for (int i = 0; i < receivedGiftList.size(); i++) {
                            GiftReceiveListBean.Gift gift = receivedGiftList.get(i);
                            gift.isRedemption = "复制";
                            gift.btTextColor = XYTheme.mainColor;
                            gift.btBackColor = XYTheme.mainColor;
                            Logger.logInfo(gift.toString());
                        }
                    } else {
                        receivedGiftList.clear();
                    }
                } else {
                    receivedGiftList.clear();
                    ToastUtils.showSuccessTipAt(XYGiftActivity.this, response.body().msg, 2);
                }
                giftListView.setAdapter(new GiftReceiveAdapter(XYGiftActivity.this, receivedGiftList, 1));
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // 领取礼包：从消息的Bundle中取出礼包
                GiftBean.Gift gift = (GiftBean.Gift) msg.getData().getSerializable("gift");
                checkPhoneBindAndReceive(gift);
                break;
            case 1:
                // 复制礼包码：从消息的Bundle中取出已领取的礼包
                GiftReceiveListBean.Gift copyCodeGift = (GiftReceiveListBean.Gift) msg.getData().getSerializable("bundle");
                StringUtils.copyText(copyCodeGift.giftCode, context, "礼包码已复制");
                break;
            default:
                break;
        }
    }

    /**
     * Gifts with isMobileCdk == 1 first fetch the user's status. If bindPhone is null or empty, a
     * hint is shown and no claim is made; otherwise receiveGift runs. An unsuccessful status reply
     * does nothing. Every other gift is claimed at once.
     */
    private void checkPhoneBindAndReceive(GiftBean.Gift gift) {
        if (gift.isMobileCdk == 1) {
            StringBuilder builder = new StringBuilder();
            builder.append("bd_vid=" + StringUtils.bdVid);
            builder.append("&design_id=" + StringUtils.desginId);
            builder.append("&token=" + XYSdkPresenter.userInfo.token);
            builder.append("&uid=" + XYSdkPresenter.userInfo.id);
            String url = StringUtils.AESencryption(this, builder, "https://www.sdkportal.example/sdkv3/profile/getUserStatus");
            Soul.get(url).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
            }, context) {
                @Override
                public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                    XYCommonResp<TokenOrder> body = response.body();
                    if (response.body().isSuccess()) {
                        String resultString = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                        XY2AccountManagement accountManagement = new Gson().fromJson(resultString, XY2AccountManagement.class);
                        // TextUtils.equals with null is true only when bindPhone itself is null,
                        // so together these checks cover both the missing and the empty value.
                        if (TextUtils.equals(accountManagement.bindPhone, "") || TextUtils.equals(accountManagement.bindPhone, null)) {
                            ToastUtils.showSuccessTipAt(context, "绑定手机后才能领取本礼包哦~", 1);
                        } else {
                            receiveGift(gift);
                        }
                    }
                }
            });
        } else {
            receiveGift(gift);
        }
    }
}
