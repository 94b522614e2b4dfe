package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

/**
 * Stand-in for the MSA OAID SDK (com.bun.*), plain: no vendor identifier service is asked; the OAID
 * is a stable anonymous id derived from the device's ANDROID_ID, handed over at once. Only the
 * com.bun.miitmdid.core listener form is served, as one SDK version serves one.
 */
public class MdidSdkHelper {

    /** Returns 0 (no error) after answering the listener. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
