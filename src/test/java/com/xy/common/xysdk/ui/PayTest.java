package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.mobile.xycq.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.run.AppDriver;
import stub.server.Pay;
import stub.server.Platform;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @BeforeClass
    public static void up() {
        StubServer.start();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * The game's pay message opens the cashier on the platform's order with the game's product
     * and amount; the order is unpaid until paid, and the game hears the outcome either way. In
     * front of the cashier: with pay_smz "2" an unverified user is sent to verify first and can't
     * pay on closing; a minor's payment over the limit is stopped by the anti-addiction prompt, one
     * within it goes on. (One test: the SDK's statics allow one login a process.)
     */
    @Test
    public void gamePaysAtTheCashierBehindTheRealNameAndMinorsChecks() {
        // a Friday evening, within the hours a minor may play
        Platform.clock = Clock.fixed(LocalDateTime.parse("2024-06-07T20:10").atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        // Age 15 is under 16, so the minors' payment limit further on applies: a 60 payment is
        // over it and a 30 payment within it.
        AppDriver app = loggedIn(idOfAge(15));
        MainActivity game = (MainActivity) app.activities().get(0);
        game.nativeAndroid.callFromGame("1007", "{\"rmb\":\"6\",\"orderId\":\"G1\",\"id\":\"p6\",\"name\":\"60元宝\",\"sid\":\"s1\","
                + "\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"侠客\",\"level\":12}");
        // Runs the posted steps so the cashier is on screen before its texts are read.
        app.advance(0);
        assertEquals("商品：60元宝", ((TextView) app.find("xyyou_tv_pay_product")).getText().toString());
        assertEquals("¥6", ((TextView) app.find("xyyou_tv_pay_amount")).getText().toString());
        Pay.Order order = Pay.lastOrder();
        assertEquals(Arrays.asList("G1", "p6", "6", "s1", "r1", "侠客"), Arrays.asList(order.asked.get("app_order_id"),
                order.asked.get("product_id"), order.asked.get("money"), order.asked.get("sid"), order.asked.get("openuid"),
                order.asked.get("app_user_name")));

        // The first tap opens the pay page on this order's id and nothing is paid yet.
        app.tap("xyyou_bt_pay");
        assertTrue(app.screen(), app.screen().contains("web https://www.gamesdk.example/mgsdk/pay/page?order_id=" + order.id));
        // Tapping again before the order is paid keeps the cashier open with the unpaid toast.
        app.tap("xyyou_bt_pay");
        assertTrue(app.screen(), app.top() instanceof XYPayDialogActivity && app.toasts().contains("订单尚未支付，请完成支付"));
        app.tap("xyyou_iv_close");
        assertTrue(app.screen(), app.top() instanceof MainActivity);
        // The game's callback logs under this tag, so an entry shows the game heard the failure.
        assertFalse("the game's callback hears the unpaid order", ShadowLog.getLogsForTag("支付失败").isEmpty());

        // pay() makes a new order, so lastOrder() from here on is this one, not G1.
        List<String> heard = pay(app, "6");
        app.tap("xyyou_bt_pay");
        // Paid between the two taps: the second tap finds it paid and closes the cashier.
        Pay.markPaid(Pay.lastOrder().id);
        app.tap("xyyou_bt_pay");
        // Exactly one entry: the callback reports completion once.
        assertEquals(Arrays.asList("complete " + Pay.lastOrder().id), heard);
        assertTrue(app.screen(), app.top() instanceof MainActivity);
        Map<String, String> log = Pay.payLogs.get(Pay.payLogs.size() - 1);
        assertEquals(Arrays.asList(Pay.lastOrder().id, "6"), Arrays.asList(log.get("oid"), log.get("money")));

        // These settings and flags stay changed for the rest of the test, so the order of the
        // three parts below matters.
        XY2Settings settings = XYSdkPresenter.settings;
        settings.pay_smz = "2";
        // Marks the user unverified although the account has an ID, so pay_smz "2" sends the
        // payment to verify first.
        StringUtils.isRealName = false; // as one who closed the login's real-name step
        heard = pay(app, "6");
        assertTrue(app.screen(), app.top() instanceof XYAntiAddictionActivity && app.screen().contains("充值前须完成实名认证"));
        assertTrue(StringUtils.isPayAction);
        assertFalse("the cashier waits hidden", app.screen().contains("收银台"));
        app.tap("xyyou_iv_close");
        assertTrue(app.screen(), app.top() instanceof MainActivity);
        // Closing the real-name prompt ends the payment as not completed.
        assertEquals(Arrays.asList("error 支付未完成"), heard);

        // Put back first; otherwise this payment would stop at the real-name prompt as above.
        settings.pay_smz = "0";
        StringUtils.isRealName = true;
        settings.nonage_limit_pay = "1";
        heard = pay(app, "60");
        assertTrue(app.screen(), app.top() instanceof XYAntiAddictionActivity && app.screen().contains("未满16岁单次充值限50元"));
        // The prompt's one button returns to the game, and the payment ends as not completed.
        app.tap("xyyou_bt_realname");
        assertTrue(app.screen(), app.top() instanceof MainActivity);
        assertEquals(Arrays.asList("error 支付未完成"), heard);

        pay(app, "30");
        assertTrue(app.screen(), app.top() instanceof XYPayDialogActivity);
        assertNotNull(app.screen(), app.find("xyyou_bt_pay"));
    }

    /** Logs in a new account with this ID number through the login screen's account login. */
    public static AppDriver loggedIn(String idcard) {
        Platform.Account a = Platform.addAccount(Platform.freeAccountName(), "pass1234");
        a.realname = "张三";
        a.idcard = idcard;
        AppDriver app = AppDriver.launch();
        app.tap("tv_xyyou_agree");
        app.tap("xyyou_loginSwitch");
        app.type("xyyou_accountEdit", a.account);
        app.type("xyyou_passwordEdit", "pass1234");
        app.tap("xyyou_btnAction");
        assertTrue(app.screen(), app.top() instanceof MainActivity && StringUtils.isLogined);
        return app;
    }

    /** Pays through the game's SDK call; what the callback hears. */
    private static List<String> pay(AppDriver app, String money) {
        // Filled later by the callback, after taps made by the caller; the caller reads it after
        // those taps.
        final List<String> heard = new ArrayList<String>();
        // For money "6" this sends order G6, product p6 and name 60元宝.
        XYSdk.recharge(app.activities().get(0), new XYPayCallback() {
            @Override
            public void onPayComplete(String orderId) {
                heard.add("complete " + orderId);
            }

            @Override
            public void onPayError(String msg) {
                heard.add("error " + msg);
            }
        }, money, "G" + money, "p" + money, money + "0元宝", "s1", "一区", "", "r1", "侠客", "12", "https://pay.shop.example/pay/522", "e", "e");
        app.advance(0);
        return heard;
    }

    private static String idOfAge(int years) {
        // Born `years` years and one day before the clock's date, so the age is `years` in full on
        // that day. That is 6 + 8 + 3 = 17 characters before the check character.
        String id = "110101" + LocalDate.now(Platform.clock).minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int sum = 0;
        // Weights are 2^(17-i) mod 11: 7 for i = 0 (131072 mod 11), then 9, 10 and on down to 2
        // for i = 16.
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        // sum % 11 is 0 to 10, one index per character of the 11-character table.
        return id + "10X98765432".charAt(sum % 11);
    }
}
