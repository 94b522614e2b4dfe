package stub.server;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.chinatelecom.account.sdk.CtAuth;

/**
 * Part of the backend stand-in (a plain stand-in for the game platform's server): logging in,
 * registering, phone and SMS codes, auto login, the forgotten-password reset, the token app's
 * dynamic code and the carrier's one-click login, as the login screens call them (the legacy
 * /mgsdk/account calls and the /sdkv3 ones), plus what a finished login reports.
 */
final class Login {

    private static final long CODE_MS = 5 * 60 * 1000;
    private static final SecureRandom random = new SecureRandom();
    /** Accounts whose phone passed the reset code, by account name: the phone. */
    private static final Map<String, String> resetVerified = new ConcurrentHashMap<>();
    /** The verifyId a login waiting for the token app's dynamic code goes with, by uid. */
    private static final Map<String, String> dynamicVerifyIds = new ConcurrentHashMap<>();
    /** The devices each account logged in on, by uid. */
    private static final Map<String, Set<String>> devices = new ConcurrentHashMap<>();

    private Login() {
    }

    static void register() {
        StubServer.on("/mgsdk/account/login", params -> userInfo(withPassword(params.get("username"), params.get("password")), false, params));
        StubServer.on("/mgsdk/account/register", params -> userInfo(create(params.get("username"), params.get("password")), true, params));
        StubServer.on("/mgsdk/account/onekeylogin", Login::oneKeyLogin);
        StubServer.on("/mgsdk/account/mobileLogin", Login::mobileLogin);
        StubServer.on("/mgsdk/account/autoMobileLogin", params -> userInfo(byPhoneToken(params.get("mobile"), params.get("token")), false, params));
        StubServer.on("/sdkv3/account/login", params -> userInfo(withPassword(params.get("account"), params.get("password")), false, params));
        StubServer.on("/sdkv3/account/sdkAutoLogin", params -> userInfo(Platform.session(params), false, params));
        StubServer.on("/sdkv3/account/autoMobileLogin", Login::autoMobileLogin);
        StubServer.on("/sdkv3/account/sendMobileCode", Login::sendMobileCode);
        StubServer.on("/sdkv3/account/secureLogin", Login::secureLogin);
        StubServer.on("/sdkv3/profile/getUserMobile", Login::userMobile);
        StubServer.on("/sdkv3/profile/authCode", Login::resetCode);
        StubServer.on("/sdkv3/profile/pwdSet", Login::passwordSet);
        StubServer.on("/api/autoLogin/getAuthUserInfo", Login::carrierLogin);
        StubServer.on("/sdkv3/account/loginMultiple", Login::loginMultiple);
        StubServer.on("/sdkv3/pay/getPayUser", params -> status("0"));
    }

    /** The player as a login answers it; the app fills in account, password and type itself. */
    private static Map<String, String> userInfo(Platform.Account a, boolean registered, Map<String, String> params) {
        devices.computeIfAbsent(a.uid, uid -> new HashSet<>()).add(String.valueOf(params.get("equip")));
        Map<String, String> info = new LinkedHashMap<>();
        info.put("id", a.uid);
        info.put("token", a.token);
        info.put("uname", a.account);
        info.put("mobile", a.mobile);
        info.put("autotoken", a.autoToken);
        info.put("status", a.loginStatus);
        info.put("isreg", registered ? "1" : "0");
        info.put("ischild", Platform.minor(a.idcard));
        info.put("from", "");
        if ("4".equals(a.loginStatus)) {
            a.tokenAppCode = digits(6);
            String verifyId = Platform.randomText(16);
            dynamicVerifyIds.put(a.uid, verifyId);
            StubServer.log("token app of " + a.account + " shows the dynamic code " + a.tokenAppCode);
            info.put("verifyId", verifyId);
        }
        return info;
    }

    private static Platform.Account withPassword(String account, String password) throws StubServer.Refusal {
        Platform.Account a = known(account);
        if (isEmpty(password) || !password.equals(a.password)) throw new StubServer.Refusal("203", "账号或密码错误");
        return a;
    }

    private static Platform.Account known(String account) throws StubServer.Refusal {
        Platform.Account a = account == null ? null : Platform.accounts.get(account);
        if (a == null) throw new StubServer.Refusal("202", "账号不存在");
        return a;
    }

    /** A new account: 6-20 letters and digits with a letter, a password of 6-20, a name no one holds. */
    private static Platform.Account create(String account, String password) throws StubServer.Refusal {
        if (account == null || !account.matches("[A-Za-z0-9_]{6,20}") || account.matches("[0-9_]*")) {
            throw new StubServer.Refusal("205", "账号须为6-20位字母或数字，且含字母");
        }
        if (password == null || password.length() < 6 || password.length() > 20) throw new StubServer.Refusal("205", "密码长度须为6-20位");
        synchronized (Platform.class) {
            if (Platform.accounts.containsKey(account)) throw new StubServer.Refusal("206", "该账号已被注册");
            return Platform.addAccount(account, password);
        }
    }

    /** One-key registration: the suggested (or typed) account is made on first use, then logs in with its password. */
    private static Object oneKeyLogin(Map<String, String> params) throws Exception {
        String account = params.get("onekeyname");
        boolean fresh = !Platform.accounts.containsKey(account);
        Platform.Account a = fresh ? create(account, params.get("onekeypass")) : withPassword(account, params.get("onekeypass"));
        return userInfo(a, fresh || !devices.containsKey(a.uid), params);
    }

    /** Without a code it sends one to the phone; with the right code the phone's account logs in. */
    private static Object mobileLogin(Map<String, String> params) throws Exception {
        String mobile = phone(params.get("mobile"));
        if (isEmpty(params.get("code"))) {
            Platform.sendCode(mobile);
            return status("0");
        }
        takeCode(mobile, params.get("code"));
        return phoneLogin(mobile, params);
    }

    /** The phone's account logs in; a phone no account holds gets one, named by the number. */
    private static Object phoneLogin(String mobile, Map<String, String> params) {
        Platform.Account a = byPhone(mobile);
        boolean fresh = a == null;
        if (fresh) {
            a = Platform.addAccount(mobile, "");
            a.mobile = mobile;
        }
        return userInfo(a, fresh, params);
    }

    private static Object autoMobileLogin(Map<String, String> params) throws Exception {
        String mobile = params.get("mobile");
        if (!isEmpty(params.get("code"))) {
            takeCode(phone(mobile), params.get("code"));
            Platform.Account a = byPhone(mobile);
            if (a == null) throw new StubServer.Refusal("202", "该手机号未注册");
            return userInfo(a, false, params);
        }
        return userInfo(byPhoneToken(mobile, params.get("token")), false, params);
    }

    /** A phone login's account by its auto-login (or session) token. */
    private static Platform.Account byPhoneToken(String mobile, String token) throws StubServer.Refusal {
        Platform.Account a = byPhone(mobile);
        if (a == null || isEmpty(token) || !(token.equals(a.autoToken) || token.equals(a.token))) {
            throw new StubServer.Refusal("401", "登录已失效，请重新登录");
        }
        return a;
    }

    private static Platform.Account byPhone(String mobile) {
        for (Platform.Account a : Platform.accounts.values()) {
            if (!isEmpty(mobile) && mobile.equals(a.mobile)) return a;
        }
        return null;
    }

    /** The phone a password reset goes to: the security phone, else the login phone. */
    private static String resetPhone(Platform.Account a) {
        return a.bindPhone.isEmpty() ? a.mobile : a.bindPhone;
    }

    private static Object userMobile(Map<String, String> params) throws Exception {
        String mobile = resetPhone(known(params.get("account")));
        if (mobile.isEmpty()) throw new StubServer.Refusal("204", "该账号未绑定手机");
        return Collections.singletonMap("mobile", mobile);
    }

    /** A code to the phone; type 2 (password reset) only to the account's own phone. */
    private static Object sendMobileCode(Map<String, String> params) throws Exception {
        String mobile = phone(params.get("mobile"));
        if ("2".equals(params.get("type")) && !mobile.equals(resetPhone(known(params.get("account"))))) {
            throw new StubServer.Refusal("207", "手机号与账号绑定的手机不一致");
        }
        Map<String, String> answer = status("0");
        answer.put("verifyId", Platform.sendCode(mobile));
        return StubServer.sealed("验证码已发送", answer);
    }

    private static Object resetCode(Map<String, String> params) throws Exception {
        Platform.Account a = known(params.get("account"));
        String mobile = params.get("mobile");
        if (isEmpty(mobile) || !mobile.equals(resetPhone(a))) throw new StubServer.Refusal("207", "手机号与账号绑定的手机不一致");
        takeCode(mobile, params.get("code"));
        resetVerified.put(a.account, mobile);
        return status("0");
    }

    private static Object passwordSet(Map<String, String> params) throws Exception {
        Platform.Account a = known(params.get("account"));
        String password = params.get("password");
        if (resetVerified.get(a.account) == null) throw new StubServer.Refusal("208", "请先完成手机验证");
        if (password == null || password.length() < 6 || password.length() > 20) throw new StubServer.Refusal("205", "密码长度须为6-20位");
        resetVerified.remove(a.account);
        a.password = password;
        a.token = Platform.randomText(32);
        StubServer.log("password of " + a.account + " reset");
        return status("0");
    }

    /** The second step a login asked for: the dynamic code the account's token app shows. */
    private static Object secureLogin(Map<String, String> params) throws Exception {
        Map<String, String> session = new LinkedHashMap<>();
        session.put("uid", params.get("uid"));
        session.put("token", params.get("password"));
        Platform.Account a = Platform.session(session);
        String verifyId = dynamicVerifyIds.get(a.uid);
        if (verifyId == null || !verifyId.equals(params.get("verifyId")) || !a.tokenAppCode.equals(params.get("code"))) {
            throw new StubServer.Refusal("209", "动态码错误");
        }
        dynamicVerifyIds.remove(a.uid);
        a.tokenAppCode = "";
        Map<String, String> answer = status("0");
        answer.put("access_token", a.token);
        answer.put("verifyId", verifyId);
        return StubServer.sealed("登录成功", answer);
    }

    /** One-click: the carrier tells the number of the access and auth codes; that phone's account logs in. */
    private static Object carrierLogin(Map<String, String> params) throws Exception {
        String mobile = CtAuth.mobileOf(params.get("accessCode"), params.get("authCode"));
        if (mobile == null) throw new StubServer.Refusal("210", "本机号码认证失败");
        return phoneLogin(mobile, params);
    }

    /** A tip when the account has logged in on another device too. */
    private static Object loginMultiple(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        Set<String> seen = devices.get(a.uid);
        return Collections.singletonMap("tips", seen != null && seen.size() > 1 ? "您的账号已在其他设备登录" : "");
    }

    /** The code last sent to the phone, used up by a match; a wrong or stale one is refused. */
    private static void takeCode(String mobile, String code) throws StubServer.Refusal {
        String[] sent = Platform.smsCodes.get(mobile);
        if (sent == null || !sent[0].equals(code)) throw new StubServer.Refusal("211", "验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(sent[2]) > CODE_MS) throw new StubServer.Refusal("212", "验证码已过期");
        Platform.smsCodes.remove(mobile);
    }

    private static String phone(String mobile) throws StubServer.Refusal {
        if (mobile == null || !mobile.matches("1[0-9]{10}")) throw new StubServer.Refusal("213", "手机号格式不正确");
        return mobile;
    }

    private static Map<String, String> status(String status) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("status", status);
        return answer;
    }

    private static String digits(int n) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) text.append(random.nextInt(10));
        return text.toString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
