package stub.server;

import com.xy.common.xysdk.util.HashUtils;
import com.xy.common.xysdk.util.StringUtils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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
        final YearMonth month = YearMonth.now();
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
        StubServer.on("/mgsdk/account/login", Pay::login);
        StubServer.on("/mgsdk/sdkconfig/logingame", params -> payConfig());
        StubServer.on("/mgsdk/pay/returnOrderId", null, Pay::makeOrder);
        StubServer.on("/mgsdk/pay/page", null, Pay::page);
        StubServer.on("/sdkv3/pay/orderStatus", Pay::orderState);
        StubServer.on("/sdkv3/antiaddiction/surPayNum", Pay::quota);
        StubServer.on("/sdkv3/antiaddiction/payLimit", Pay::limit);
        StubServer.on("/api/andsdk/orderSend", null, params -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("errno", "0");
            answer.put("result", Collections.singletonMap("is_send", isEmpty(params.get("o")) ? "0" : "1"));
            return StubServer.Reply.json(answer);
        });
        StubServer.on("/sdkv3/log/clickEvent", params -> log("click", Collections.singletonMap("page_id", params.get("page_id")), null));
        StubServer.on("/h5/api/paylog", StringUtils.YYB_KEY, params -> log("pay log", params, payLogs));
        StubServer.on("/h5/api/reglog", StringUtils.YYB_KEY, params -> log("register log", params, null));
        Update.register();
    }

    /** The order made last, or null. */
    public static Order lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /** Pays the order, as the player would on the pay page. */
    public static void markPaid(String orderId) {
        for (Order o : orders) {
            if (o.id.equals(orderId)) o.paid = true;
        }
    }

    private static Object login(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.accounts.get(String.valueOf(params.get("username")));
        if (a == null || !a.password.equals(params.get("password"))) throw new StubServer.Refusal("401", "账号或密码错误");
        Map<String, String> user = new LinkedHashMap<>();
        user.put("id", a.uid);
        user.put("token", a.token);
        user.put("uname", a.account);
        user.put("from", String.valueOf(params.get("aid")));
        return user;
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

    /** What a minor may still pay this month; "" for an adult. */
    private static Object quota(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        int age = age(a.idcard);
        String left = age >= 18 ? "" : monthLimit(age).subtract(paidThisMonth(a.uid)).max(BigDecimal.ZERO).toPlainString();
        return Collections.singletonMap("remainingamount", left);
    }

    /**
     * The minors' limits on the account's latest unpaid order: usertype 6 with the limit broken
     * (2/3 one payment over 50/100 yuan under 16/under 18, 4/5 the month's 200/400), else 0.
     */
    private static Object limit(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        int age = age(a.idcard), kind = 0;
        Order pending = null;
        for (Order o : orders) {
            if (o.uid.equals(a.uid) && !o.paid) pending = o;
        }
        if (age < 18 && pending != null) {
            boolean young = age < 16;
            if (pending.money.compareTo(new BigDecimal(young ? 50 : 100)) > 0) {
                kind = young ? 2 : 3;
            } else if (paidThisMonth(a.uid).add(pending.money).compareTo(monthLimit(age)) > 0) {
                kind = young ? 4 : 5;
            }
        }
        Map<String, Integer> answer = new LinkedHashMap<>();
        answer.put("usertype", kind == 0 ? 0 : 6);
        answer.put("spec_limit", kind);
        answer.put("accum_limit", kind);
        return answer;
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

    /** Whole years since the birth date in the ID number; 18 when there is none. */
    private static int age(String idcard) {
        if (idcard == null || idcard.length() != 18) return 18;
        LocalDate birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return Period.between(birth, LocalDate.now()).getYears();
    }

    private static BigDecimal monthLimit(int age) {
        return new BigDecimal(age < 16 ? 200 : 400);
    }

    private static BigDecimal paidThisMonth(String uid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : new ArrayList<>(orders)) {
            if (o.uid.equals(uid) && o.paid && o.month.equals(YearMonth.now())) sum = sum.add(o.money);
        }
        return sum;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
