/*
 * Activity that shows the layout named dingxiang and attaches an empty click handler to the button
 * with the same id name, so tapping it does nothing.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xy.common.xysdk.util.ResourceIdResolver;

public class dingxiang extends BaseControlActivity {
    private Button button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and button are resolved by name at runtime.
        setContentView(ResourceIdResolver.getIdentifier(this,"layout","dingxiang"));
        button=findViewById(ResourceIdResolver.getIdentifier(this,"id","dingxiang"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
