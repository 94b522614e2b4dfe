/*
 * The host's part (not the app's): what a new process of the app starts with, for AppDriver.restart and the tests.
 */
package stub.run;

import com.xy.common.xysdk.ui.OneClickLoginManager;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.StringUtils;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

/**
 * The SDK keeps its session in statics, which outlive a test in the test JVM: this puts back what a
 * new process starts with, so each driver test launches the app as a fresh start does, and a restart
 * starts it again as one.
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
