package com.dovar.dtoast.inner;

import android.view.View;

/** Stand-in for the DToast library (com.dovar.dtoast): one toast, set up by chained calls. */
public interface IToast {
    View getView();

    IToast setView(View view);

    IToast setGravity(int gravity, int xOffset, int yOffset);

    void show();
}
