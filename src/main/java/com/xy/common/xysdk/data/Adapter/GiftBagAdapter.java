package com.xy.common.xysdk.data.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.MessageHandler;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.ViewStyles;

import java.io.Serializable;
import java.util.List;

/**
 * The gift list of XYGiftActivity (row layout xyyou_item_gift). The row's button hands its gift to
 * the screen through MessageHandler: what = type, the gift under "gift" for type 0 (receive) and
 * under "bundle" for type 1 (copy the code).
 */
public class GiftBagAdapter extends BaseAdapter {

    /**
     * Must be an Activity whenever a row has an icon url, because getView casts it for
     * ImageLoader.
     */
    private final Context context;
    /**
     * Holds GiftBean.Gift here; a subclass may hold another type and read it in its own rowOf.
     */
    private final List<? extends Serializable> gifts;
    /**
     * 0 for receiving a gift and 1 for copying its code; it is sent as the message's what.
     */
    private final int type;

    public GiftBagAdapter(Context context, List<? extends Serializable> gifts, int type) {
        this.context = context;
        this.gifts = gifts;
        this.type = type;
    }

    /**
     * The row's texts: icon url, gift name, second line, button text, button text colour and
     * button frame colour.
     */
    protected String[] rowOf(Serializable item) {
        // Any other item type throws ClassCastException, so GiftReceiveAdapter overrides this for
        // its own type.
        GiftBean.Gift gift = (GiftBean.Gift) item;
        return new String[]{gift.icon, gift.giftName, gift.giftCode, gift.isRedemption, gift.btTextColor, gift.btBackColor};
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the list order, not the gift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no row to reuse; the views are looked up by resource name on
        // every call, with no holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(id("layout", "xyyou_item_gift"), parent, false);
        }
        // Final so that the click listener captures this row's gift itself rather than the
        // position.
        final Serializable gift = gifts.get(position);
        String[] row = rowOf(gift);
        ImageView icon = convertView.findViewById(id("id", "xy_iv_gift_icon"));
        TextView name = convertView.findViewById(id("id", "xy_tv_gift_name"));
        TextView content = convertView.findViewById(id("id", "xy_tv_gift_content"));
        TextView action = convertView.findViewById(id("id", "xy_tv_gift_action"));
        // A row with no icon url loads nothing.
        if (!TextUtils.isEmpty(row[0])) {
            ImageLoader.with((Activity) context).load(row[0]).into(icon);
        }
        name.setText(row[1]);
        ViewStyles.setTextStyle(name, XYTheme.accountSize, XYTheme.primaryColor);
        content.setText(row[2]);
        ViewStyles.setTextStyle(content, XYTheme.giftSize, XYTheme.supportColor);
        action.setText(row[3]);
        ViewStyles.setTextStyle(action, XYTheme.buttonSize, row[4]);
        // row[5] is the frame colour, and the fill is XYTheme.transparent.
        action.setBackground(ViewStyles.createCornerDrawable(context, 1, row[5], XYTheme.transparent, XYTheme.buttonRadius));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Type 0 uses the key "gift"; every other type uses "bundle".
                bundle.putSerializable(type == 0 ? "gift" : "bundle", gift);
                Message msg = Message.obtain();
                // The screen's handler tells receiving from copying by what.
                msg.what = type;
                msg.setData(bundle);
                MessageHandler.getInstance().sendMessage(msg);
            }
        });
        return convertView;
    }

    private int id(String kind, String name) {
        // Resources are found by name at run time, so a renamed layout or id breaks this lookup,
        // not the build.
        return ResourceIdResolver.getIdentifier(context, kind, name);
    }
}
