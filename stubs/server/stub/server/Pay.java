package stub.server;

import com.xy.common.xysdk.util.HashUtils;
import com.xy.common.xysdk.util.StringUtils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the backend stand-in (a plain stand-in for the game platform's server; no billing is
 * done): the pay config, the orders with their pay page and state, the minors' pay quota, the GDT
 * order switch and the pay and register logs. An order the platform makes stays unpaid: only a
 * test's own call (markPaid) pays it; nothing the app sends can. Also the /mgsdk account login,
 * only so that the pay tests get in (the login part owns it), and the payLimit/surPayNum answers
 * the pay path needs (the anti-addiction part may own them).
 */
public final class Pay {

    /** An order for one payment. */
    public static final class Order {
        public final String id, uid;
        /** The request that made it. */
        public final Map<String, String> asked;
        final BigDecimal money;
        volatile boolean paid;

        Order(String id, Map<String, String> asked, BigDecimal money) {
            this.id = id;
            this.uid = asked.get("uid");
            this.asked = asked;
            this.money = money;
        }
    }

    private static final String STATE_URL = "https://api.gamesdk.example/sdkv3/pay/orderStatus";
    private static final List<Order> orders = new CopyOnWriteArrayList<>();
    /** The params of each pay log the app sent (h5/api/paylog), oldest first. */
    public static final List<Map<String, String>> payLogs = new CopyOnWriteArrayList<>();

    private Pay() {
    }

    static void register() {
        StubServer.on("/mgsdk/sdkconfig/logingame", params -> payConfig());
        StubServer.on("/mgsdk/pay/returnOrderId", null, Pay::makeOrder);
        StubServer.on("/mgsdk/pay/page", null, Pay::page);
        StubServer.on("/sdkv3/pay/orderStatus", Pay::orderState);
        StubServer.on("/api/andsdk/orderSend", null, params -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("errno", "0");
            answer.put("result", Collections.singletonMap("is_send", isEmpty(params.get("o")) ? "0" : "1"));
            return StubServer.Reply.json(answer);
        });
        StubServer.on("/h5/api/paylog", StringUtils.YYB_KEY, params -> log("pay log", params, payLogs));
        Update.register();
    }

    /** The order made last, or null. */
    public static Order lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /** Pays the order, as the player would on the pay page; it counts toward the month's payments. */
    public static void markPaid(String orderId) {
        for (Order o : orders) {
            if (o.id.equals(orderId) && !o.paid) {
                o.paid = true;
                account(o.uid).paidThisMonth += o.money.intValue();
            }
        }
    }

    /** The amount of the account's latest unpaid order, 0 if none: what the minors' limits judge. */
    static int pendingMoney(String uid) {
        int money = 0;
        for (Order o : orders) {
            if (o.uid.equals(uid) && !o.paid) money = o.money.intValue();
        }
        return money;
    }

    private static Object payConfig() {
        Map<String, String> config = new LinkedHashMap<>();
        config.put("pay", "h5");
        config.put("h5", "https://www.gamesdk.example/mgsdk/pay/page");
        return config;
    }

    /** A new unpaid order of a known user, signed by the app as the platform expects. */
    private static Object makeOrder(Map<String, String> params) throws Exception {
        String uid = params.get("uid"), money = params.get("money");
        String sign = HashUtils.hash(params.get("app_id") + uid + params.get("app_order_id") + money + StringUtils.REQUEST_KEY);
        if (!sign.equals(params.get("sign"))) throw new StubServer.Refusal("403", "签名错误");
        if (account(uid) == null) throw new StubServer.Refusal("401", "用户不存在");
        BigDecimal amount;
        try {
            amount = new BigDecimal(money);
        } catch (RuntimeException e) {
            throw new StubServer.Refusal("400", "金额错误");
        }
        Order order = new Order("XY" + System.currentTimeMillis() + Platform.randomText(4), params, amount);
        orders.add(order);
        StubServer.log("order " + order.id + " of uid " + uid + ": " + money + " yuan, product " + params.get("product_id"));
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("order_id", order.id);
        answer.put("payurl", "https://www.gamesdk.example/mgsdk/pay/page?order_id=" + order.id);
        answer.put("callback_url", STATE_URL);
        answer.put("action", "h5");
        return StubServer.unsealed(answer);
    }

    private static Object page(Map<String, String> params) {
        Order o = order(params.get("order_id"));
        String body = o == null ? "<p>订单不存在</p>"
                : "<p>订单 " + o.id + "</p><p>金额 ¥" + o.money.toPlainString() + "</p><p>" + (o.paid ? "已支付" : "待支付") + "</p>";
        return new StubServer.Reply(200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Object orderState(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        Order o = order(params.get("order_id"));
        if (o == null || !o.uid.equals(a.uid)) throw new StubServer.Refusal("404", "订单不存在");
        Map<String, String> state = new LinkedHashMap<>();
        state.put("order_id", o.id);
        state.put("status", o.paid ? "1" : "0");
        return state;
    }

    private static Object log(String what, Map<String, String> params, List<Map<String, String>> into) {
        StubServer.log(what + ": " + params);
        if (into != null) into.add(params);
        return StubServer.Reply.json(Collections.singletonMap("errno", "200"));
    }

    private static Platform.Account account(String uid) {
        for (Platform.Account a : Platform.accounts.values()) {
            if (a.uid.equals(uid)) return a;
        }
        return null;
    }

    private static Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) return o;
        }
        return null;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
