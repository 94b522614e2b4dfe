package com.xy.common.xysdk.ui;

import android.os.Bundle;

import com.xy.common.xysdk.util.ResourceIdResolver;

public class XYEmptyActivity extends BaseControlActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceIdResolver.getIdentifier(this,"layout","activity_empty"));
        // This screen has no logic of its own; it hosts the one-click login: the SDK
        // initialization and the carrier's authorization page.
        OneClickLoginManager.getInstance().initTySdk(this);
        OneClickLoginManager.getInstance().openAuthPage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
