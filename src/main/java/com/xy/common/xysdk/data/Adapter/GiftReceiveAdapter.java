package com.xy.common.xysdk.data.Adapter;

import android.content.Context;

import com.xy.common.xysdk.data.GiftReceiveListBean;

import java.io.Serializable;
import java.util.List;

/**
 * The received-gift list of XYGiftActivity: the same row as GiftBagAdapter, with the activation
 * code on the second line.
 */
public class GiftReceiveAdapter extends GiftBagAdapter {

    /**
     * The list holds only received gifts, so the cast in rowOf holds for every item.
     */
    public GiftReceiveAdapter(Context context, List<GiftReceiveListBean.Gift> gifts, int type) {
        super(context, gifts, type);
    }

    @Override
    protected String[] rowOf(Serializable item) {
        // Same field order as the parent's row; giftCode here is the activation code shown on the
        // second line.
        GiftReceiveListBean.Gift gift = (GiftReceiveListBean.Gift) item;
        return new String[]{gift.icon, gift.giftName, gift.giftCode, gift.isRedemption, gift.btTextColor, gift.btBackColor};
    }
}
