package com.qq.gdt.action;

/** Stand-in for Tencent's GDT action SDK (com.qq.gdt.action): what the app lets it read of the device. */
public abstract class PrivateController {
    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return null;
    }
}
