package stub.server;

import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend stand-in (a plain stand-in for the game platform's server): the anti-addiction
 * limits (play time and pay quota of guests and minors), SMS codes, and the risk check with its
 * captchas. The game's rules are in platform.json's "antiAddiction"; the age comes from the ID number.
 */
final class RealName {

    /** Minors play Friday to Sunday from 20:00 to 21:00; single and monthly pay limits (yuan) by age. */
    private static final int MINOR_HOUR = 20, SINGLE_8_16 = 50, MONTH_8_16 = 200, SINGLE_16_18 = 100, MONTH_16_18 = 400;
    /** A slide of the own captcha is a person's when it takes this long at least and ends this near the gap. */
    private static final int SLIDE_MIN_MS = 100, SLIDE_TOLERANCE_PX = 10;

    private RealName() {
    }

    static void register() {
        StubServer.on("/sdkv3/antiaddiction/onlineTime", RealName::onlineTime);
        StubServer.on("/sdkv3/antiaddiction/surPayNum", RealName::payQuota);
        StubServer.on("/sdkv3/antiaddiction/payLimit", RealName::payLimit);
        StubServer.on("/sdkv3/account/riskControl", RealName::riskCheck);
        StubServer.on("/sdkv3/account/captchaVerify", RealName::captcha);
        StubServer.on("/sdkv3/account/riskSendMobileCode", RealName::sendCode);
    }

    /** The player's age in years from an 18-digit ID number (date and check digit valid), else -1. */
    static int age(String idcard) {
        if (idcard == null || !idcard.matches("\\d{17}[0-9X]")) return -1;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idcard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        if ("10X98765432".charAt(sum % 11) != idcard.charAt(17)) return -1;
        try {
            LocalDate birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate today = LocalDate.now(Platform.clock);
            return birth.isAfter(today) ? -1 : birth.until(today).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    /**
     * usertype (1 not verified, 2 adult, 3 under 8, 4 under 16, 5 under 18), spec_limit 1 outside a
     * minor's hours, accum_limit 1 when a minor's time of the day is used up, and whether an
     * unverified player may skip real name at login (unsmz_limit_login 1) or must verify (2).
     */
    static Map<String, Object> limits(Platform.Account a) throws Exception {
        int age = age(a.idcard), type = age < 0 ? 1 : age >= 18 ? 2 : age < 8 ? 3 : age < 16 ? 4 : 5;
        ZonedDateTime now = ZonedDateTime.now(Platform.clock);
        boolean playDay = now.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) >= 0;
        Map<String, Object> limits = new LinkedHashMap<>();
        limits.put("usertype", type);
        limits.put("spec_limit", type >= 3 && !(playDay && now.getHour() == MINOR_HOUR) ? 1 : 0);
        limits.put("accum_limit", type >= 3 && minutes(a) >= rule("minor_minutes") ? 1 : 0);
        limits.put("unsmz_limit_login", rule("unsmz_limit_login"));
        return limits;
    }

    private static int rule(String name) throws Exception {
        return ((JsonObject) Platform.data("antiAddiction")).get(name).getAsInt();
    }

    /** Minutes online in this session. */
    private static long minutes(Platform.Account a) {
        return a.onlineSince == 0 ? 0 : (Platform.clock.millis() - a.onlineSince) / 60000;
    }

    /** A code to any valid mobile (bind, change, password reset, risk check), as the phone would get it. */
    private static Object sendCode(Map<String, String> params) throws Exception {
        String mobile = params.getOrDefault("mobile", "");
        if (!mobile.matches("1[3-9]\\d{9}")) throw new StubServer.Refusal("1031", "手机号格式错误");
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("status", "0");
        answer.put("verifyId", Platform.sendCode(mobile));
        return StubServer.sealed("验证码已发送", answer);
    }

    /**
     * Today's play time and the limit it counts against (limitTimeMi, 0 for none): a guest's trial,
     * a minor's daily time. Out of time or hours the player is sent offline (usertype 8: a minor
     * outside the hours; a guest's trial over must be verified).
     */
    private static Object onlineTime(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        Map<String, Object> answer = limits(a);
        int type = (Integer) answer.get("usertype");
        int limit = type == 1 ? rule("trial_minutes") : type >= 3 ? rule("minor_minutes") : 0;
        boolean over = limit > 0 && minutes(a) >= limit;
        answer.put("onlineTimeMi", minutes(a));
        answer.put("limitTimeMi", limit);
        answer.put("is_force_offline", over || type >= 3 && answer.get("spec_limit").equals(1) ? "1" : "0");
        if (type >= 3 && answer.get("spec_limit").equals(1)) answer.put("usertype", 8);
        if (type == 1 && over) answer.put("unsmz_limit_login", 2);
        return answer;
    }

    /** The minor's monthly limit and what is left of it; nothing for an adult. */
    private static Object payQuota(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        int month = monthLimit(age(a.idcard));
        Map<String, String> answer = new LinkedHashMap<>();
        if (month >= 0) {
            answer.put("remainingamount", String.valueOf(Math.max(0, month - a.paidThisMonth)));
            answer.put("totalamount", String.valueOf(month));
        }
        return answer;
    }

    private static int monthLimit(int age) {
        return age < 0 || age >= 18 ? -1 : age < 8 ? 0 : age < 16 ? MONTH_8_16 : MONTH_16_18;
    }

    /**
     * usertype 6 when a minor may not pay (now): spec/accum 1 under 8, 2 or 3 over the single limit
     * (when the amount is given), 4 or 5 over the monthly limit; else the player's own usertype.
     */
    private static Object payLimit(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        Map<String, Object> answer = limits(a);
        int age = age(a.idcard), money = params.getOrDefault("money", "").matches("\\d+") ? Integer.parseInt(params.get("money")) : Pay.pendingMoney(a.uid);
        int level = 0;
        if (age >= 0 && age < 8) {
            level = 1;
        } else if (age >= 8 && age < 18 && money > (age < 16 ? SINGLE_8_16 : SINGLE_16_18)) {
            level = age < 16 ? 2 : 3;
        } else if (age >= 8 && age < 18 && a.paidThisMonth + money >= monthLimit(age)) {
            level = age < 16 ? 4 : 5;
        }
        if (level > 0) {
            answer.put("usertype", 6);
            answer.put("spec_limit", level);
            answer.put("accum_limit", level);
        }
        return answer;
    }

    /**
     * The risk check of a login: a device the account has passed on before goes through; on a new
     * one the player proves it by SMS to the login phone (MOBILE_VERIFY), else to the security
     * phone (BIND_MOBILE_VERIFY), else by the captcha; an unknown account is refused.
     */
    private static Object riskCheck(Map<String, String> params) {
        Platform.Account a = Platform.accounts.get(params.getOrDefault("account", ""));
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("requestId", Platform.randomText(16));
        answer.put("riskLevel", a == null ? "REJECT" : a.trustedDevices.contains(params.getOrDefault("device_id", "")) ? "PASS"
                : !a.mobile.isEmpty() ? "MOBILE_VERIFY" : !a.bindPhone.isEmpty() ? "BIND_MOBILE_VERIFY" : "VERIFY");
        answer.put("message", a == null ? "账号不存在" : "");
        answer.put("bindMobile", a == null ? "" : a.mobile.isEmpty() ? a.bindPhone : a.mobile);
        if (a != null) lastRequests.put(a.account, answer.get("requestId"));
        return answer;
    }

    /** riskControl's last requestId per account, which Shumei's captcha answers with. */
    private static final Map<String, String> lastRequests = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * A captcha's result: Shumei's passes with its result id for the account's last risk check; the
     * own slide passes when it took a person's time and ended at the gap. A pass trusts the device.
     */
    private static Object captcha(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.accounts.get(params.getOrDefault("account", ""));
        boolean pass;
        if ("shumei".equals(params.get("plat"))) {
            pass = a != null && "1".equals(params.get("slide_status")) && !params.getOrDefault("rid", "").isEmpty()
                    && params.getOrDefault("last_req", "").equals(lastRequests.get(a.account));
            if (pass) a.trustedDevices.add(params.getOrDefault("device_id", ""));
        } else {
            String time = params.getOrDefault("sliding_time", ""), at = params.getOrDefault("sliding_value", ""), gap = params.getOrDefault("m_value", "");
            pass = a != null && time.matches("\\d+") && Integer.parseInt(time) >= SLIDE_MIN_MS
                    && at.matches("\\d+") && gap.matches("\\d+") && Math.abs(Integer.parseInt(at) - Integer.parseInt(gap)) <= SLIDE_TOLERANCE_PX;
        }
        return StubServer.sealed(pass ? "验证通过" : "验证失败，请重试", Collections.singletonMap("riskLevel", pass ? "PASS" : "REJECT"));
    }
}
