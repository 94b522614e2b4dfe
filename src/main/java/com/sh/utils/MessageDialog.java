/*
 * Shows long toasts through the stored context, keeping at most one: each ShowAlert cancels the
 * previous toast first. init must supply the context before any alert, and Log shows messages only
 * when the debug setting is true.
 */
package com.sh.utils;

import android.content.Context;
import android.widget.Toast;

import com.sh.data.APPConfig;

public class MessageDialog
{
    public static MessageDialog ins = new MessageDialog();
    public Context context;
    public Toast toast;

    public void init(Context _context){
        this.context = _context;
    }

    public void ShowAlert(String message) {
        cancel();
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();

    }
    public void Log(String message) {
        if (APPConfig.ins.getBoolean("debug")) {
            ShowAlert(message);
        }
    }

    private void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void dispose()
    {
        context = null;
        cancel();
    }




}
