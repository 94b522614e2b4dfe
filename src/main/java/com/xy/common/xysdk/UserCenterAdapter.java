/*
 * Adapter that lets SimpleAdapter bind each row, then sets the row's text from the "text" entry
 * and styles it with XYTheme's button size and secondary color. The icon bitmap is loaded from the
 * asset path in "icon", under AssetImageLoader's prefix.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.ViewStyles;

import java.util.List;
import java.util.Map;

public class UserCenterAdapter extends SimpleAdapter {
    private Context context;
    private List<Map<String, Object>> data;

    public UserCenterAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, Object> map = data.get(position);
        // "tag" must be an Integer in every row map, or unboxing fails, even though the value is
        // not used afterwards.
        int tag = (int) map.get("tag");
        ImageView imageView = view.findViewById(ResourceIdResolver.getIdentifier(context, "id", "iv_usercener_icon"));
        TextView textView = view.findViewById(ResourceIdResolver.getIdentifier(context, "id", "tv_usercener_txt"));

        String asset = (String) map.get("icon");
        textView.setText((String) map.get("text"));
        ViewStyles.setTextStyle(textView, XYTheme.buttonSize, XYTheme.secondaryColor);
        // The bitmap is decoded from assets on every getView call, including for recycled rows.
        imageView.setImageBitmap(AssetImageLoader.loadBitmap(context, asset));
        return view;
    }


}
