/*
 * Menu list adapter: SimpleAdapter binds the from/to columns first, then each row's icon is set
 * from the asset named by its "icon" entry. A red marker is shown only on the row tagged 3, and
 * only while StringUtils.tips is true.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;

import java.util.List;
import java.util.Map;

public class MenuAdapter extends SimpleAdapter {
    private Context context;
    private List<Map<String, Object>> data;
    public MenuAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, Object> map = data.get(position);
        // Each row map must hold an Integer under "tag"; a missing value fails unboxing.
        int tag = (int) map.get("tag");
        // View ids are looked up by name at run time rather than through R constants.
        ImageView codeRed = view.findViewById(ResourceIdResolver.getIdentifier(context, "id", "iv_menu_codered"));
        ImageView imageView = view.findViewById(ResourceIdResolver.getIdentifier(context, "id", "iv_menu_icon"));
        String asset = (String) map.get("icon");
        ViewStyles.setDrawableFromAsset(context, imageView, asset, false);
        if(tag == 3 && StringUtils.tips){
            codeRed.setVisibility(View.VISIBLE);
        } else {
            // Setting the visibility on every call resets recycled rows. INVISIBLE keeps the
            // marker's space in the layout.
            codeRed.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
