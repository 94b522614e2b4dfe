package stub.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend stand-in (a plain stand-in for the game platform's server): what the
 * platform knows of a logged-in player's account, its real name and its phones.
 */
final class Profile {

    private Profile() {
    }

    static void register() {
        StubServer.on("/sdkv3/profile/getUserStatus", Profile::userStatus);
        StubServer.on("/sdkv3/profile/userVerified", Profile::verify);
        StubServer.on("/sdkv3/profile/bindMobileV2", params -> bind(params, false));
        StubServer.on("/sdkv3/profile/changeMobilev2", params -> bind(params, true));
        StubServer.on("/sdkv3/profile/verifyCode", Profile::checkOldPhone);
    }

    /** Real-name state, bound phones and password state of the session's account, with its limits. */
    private static Object userStatus(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        if (a.onlineSince == 0) a.onlineSince = Platform.clock.millis();
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("uid", a.uid);
        status.put("isbang", a.idcard.isEmpty() ? "0" : "1");
        status.put("realname", a.realname);
        status.put("realcard", a.idcard);
        status.put("agestatus", Platform.minor(a.idcard));
        status.put("islogin", a.mobile.isEmpty() ? "0" : "1");
        status.put("loginMobile", a.mobile);
        status.put("bindPhone", a.bindPhone);
        status.put("pwdPhone", a.bindPhone.isEmpty() ? a.mobile : a.bindPhone);
        status.put("isetpass", a.password == null || a.password.isEmpty() ? "0" : "1");
        status.putAll(RealName.limits(a));
        return status;
    }

    /** Real-name verification: a Chinese name and a valid 18-digit ID number, once per account. */
    private static Object verify(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        String name = params.getOrDefault("name", ""), idcard = params.getOrDefault("idNumber", "").toUpperCase();
        if (!a.idcard.isEmpty()) throw new StubServer.Refusal("1001", "该账号已完成实名认证");
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) throw new StubServer.Refusal("1002", "姓名格式有误");
        if (RealName.age(idcard) < 0) throw new StubServer.Refusal("1003", "身份证号码有误");
        a.realname = name;
        a.idcard = idcard;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "0");
        answer.putAll(RealName.limits(a));
        return StubServer.sealed("实名认证成功", answer);
    }

    /**
     * Binds a phone (type 2 the login phone, else the security phone) with the code texted to it;
     * a change also needs the old phone's code checked first (verifyCode).
     */
    private static Object bind(Map<String, String> params, boolean change) throws Exception {
        Platform.Account a = Platform.session(params);
        boolean login = "2".equals(params.get("type"));
        String mobile = params.get("mobile"), bound = login ? a.mobile : a.bindPhone;
        if (!Platform.codeMatches(mobile, params.get("code"), params.get("verifyId"))) {
            throw new StubServer.Refusal("1011", "验证码错误或已失效");
        }
        if (change ? bound.isEmpty() || !bound.equals(a.phoneChecked) : !bound.isEmpty()) {
            throw new StubServer.Refusal("1012", change ? "请先验证原手机" : "该账号已绑定手机");
        }
        for (Platform.Account other : Platform.accounts.values()) {
            if (login && other != a && mobile.equals(other.mobile)) throw new StubServer.Refusal("1013", "该手机已绑定其他账号");
        }
        if (login) a.mobile = mobile; else a.bindPhone = mobile;
        a.phoneChecked = "";
        Platform.smsCodes.remove(mobile);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("status", "0");
        answer.put("islogin", mobile.equals(a.mobile) ? "1" : "0");
        return StubServer.sealed(change ? "换绑成功" : "绑定成功", answer);
    }

    /** The code texted to the bound phone proves the player holds it before a change. */
    private static Object checkOldPhone(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        String mobile = params.get("mobile");
        String bound = "2".equals(params.get("verify_type")) ? a.mobile : a.bindPhone;
        if (bound.isEmpty() || !bound.equals(mobile) || !Platform.codeMatches(mobile, params.get("verifyToken"), params.get("verifyId"))) {
            throw new StubServer.Refusal("1011", "验证码错误或已失效");
        }
        a.phoneChecked = mobile;
        Platform.smsCodes.remove(mobile);
        return StubServer.sealed("验证成功", Collections.singletonMap("verifyId", Platform.randomText(16)));
    }
}
