package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend stand-in (a plain stand-in for the game platform's server): what the
 * platform knows of a logged-in player's account.
 */
final class Profile {

    private Profile() {
    }

    static void register() {
        StubServer.on("/sdkv3/profile/getUserStatus", Profile::userStatus);
    }

    /** Real-name state, bound phones and password state of the session's account. */
    private static Object userStatus(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        Map<String, String> status = new LinkedHashMap<>();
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
        return status;
    }
}
