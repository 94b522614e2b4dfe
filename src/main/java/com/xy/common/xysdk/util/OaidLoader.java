/*
 * Asks the device identifier SDK for the OAID and hands it to an OaidCallback. It finds the helper
 * class MdidSdkHelper by reflection, then tries three listener interfaces in turn, each from a
 * different package. For each interface whose class loads, it builds a matching listener and calls
 * InitSdk(Context, boolean, listener) through reflection. Every attempt swallows its own
 * exception, so a missing class or method just moves on to the next attempt. Every attempt that
 * succeeds can invoke the callback, so it may run more than once or not at all.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.supplier.IdSupplier;

import java.lang.reflect.Method;

public class OaidLoader {
    public interface OaidCallback {
        void onOaidGot(String oaid);
    }

    public static void loadOaid(Context context, OaidCallback callback) {

        // Stays null when the helper class cannot be found; each later getDeclaredMethod call then
        // throws, and its attempt is skipped silently.
        Class<?> miit = null;
        try {
            miit = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 不同版本的SDK监听接口所在包不同，依次尝试
        try {
            // The class check comes first so that an SDK without this interface fails fast and
            // goes on to the next attempt.
            Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            JLibrary.InitEntry(context);
            IIdentifierListener listener = new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    // The SDK may report no supplier, and then the callback is not called for this
                    // attempt.
                    if (idSupplier == null) {
                        return;
                    }
                    String oaid = idSupplier.getOAID();
                    // A null callback is allowed: the OAID is read and then discarded.
                    if (callback != null) {
                        callback.onOaidGot(oaid);
                    }
                }
            };
            // The parameter list must match InitSdk exactly, listener type included, which is why
            // each attempt looks the method up with its own interface.
            Method m = miit.getDeclaredMethod("InitSdk", Context.class, boolean.class, IIdentifierListener.class);
            m.invoke(miit, context, true, listener);
        } catch (Exception e) {
        }
        try {
            Class.forName("com.bun.supplier.IIdentifierListener");
            // Only the first two attempts call JLibrary.InitEntry before InitSdk; the third goes
            // straight to InitSdk.
            JLibrary.InitEntry(context);
            Method m = miit.getDeclaredMethod("InitSdk", Context.class, boolean.class,
                    com.bun.supplier.IIdentifierListener.class);
            com.bun.supplier.IIdentifierListener listener = new com.bun.supplier.IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupported, com.bun.supplier.IdSupplier idSupplier) {
                    if (idSupplier == null) {
                        return;
                    }
                    String oaid = idSupplier.getOAID();
                    if (callback != null) {
                        callback.onOaidGot(oaid);
                    }
                }
            };
            m.invoke(miit, context, true, listener);
        } catch (Exception e) {
        }
        // Last fallback; if this one fails too, no OAID is ever delivered and the caller is not
        // told.
        try {
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method m = miit.getDeclaredMethod("InitSdk", Context.class, boolean.class,
                    com.bun.miitmdid.interfaces.IIdentifierListener.class);
            com.bun.miitmdid.interfaces.IIdentifierListener listener = new com.bun.miitmdid.interfaces.IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupported, com.bun.miitmdid.interfaces.IdSupplier idSupplier) {
                    if (idSupplier == null) {
                        return;
                    }
                    String oaid = idSupplier.getOAID();
                    if (callback != null) {
                        callback.onOaidGot(oaid);
                    }
                }
            };
            m.invoke(miit, context, true, listener);
        } catch (Exception e) {

        }

    }
}
