package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.util.StringUtils;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

/**
 * The SDK keeps its session in statics, which outlive a test in the test JVM: this puts back what a
 * new process starts with, so each driver test launches the app as a fresh start does.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void reset() {
        XYSdkPresenter.userInfo = null;
        XYSdkPresenter.isSdkSettings = false;
        ReflectionHelpers.setStaticField(XYSdkPresenter.class, "startedActivityCount", 0);
        StringUtils.isLogined = false;
        StringUtils.isRealName = false;
        StringUtils.isOneClickLogin = false;
        StringUtils.isHideFloat = false;
        StringUtils.isMobileShakeActivity = false;
        StringUtils.isNewUserAgreem = false;
        StringUtils.loginType = 0;
        StringUtils.onekeyusername = StringUtils.onekeypassword = null;
        StringUtils.timeTips = StringUtils.payTips = StringUtils.touristsTime = "";
        StringUtils.init();
        XYLoginCenter login = XYLoginCenter.instance();
        login.onDestroy(null);
        login.isStartLoging = false;
        login.isThemeLoginShown = false;
        login.initCountDownLatch = new CountDownLatch(4);
        ReflectionHelpers.setStaticField(OneClickLoginManager.class, "instance", null);
    }
}
