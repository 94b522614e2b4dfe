package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in (a plain stand-in for the game platform's server): the platform's
 * state, in memory for the life of the JVM. Later parts add their own records here.
 */
public final class Platform {

    /** A player account. */
    public static final class Account {
        public final String account;
        public String password;
        public final String uid;
        public String token;
        /** The login phone and the security phone, "" when none is bound. */
        public String mobile = "", bindPhone = "";
        /** The real name and ID number, "" until verified. */
        public String realname = "", idcard = "";
        /** Gift id to the code this account received for it, in the order received. */
        public final Map<String, String> giftCodes = new java.util.LinkedHashMap<>();
        /** When this session came online (epoch ms, 0 = not yet), for the play time of the day. */
        public long onlineSince;
        /** Yuan paid this month, for the monthly pay limits of minors. */
        public int paidThisMonth;
        /** The bound phone whose code was checked for a change of phone (profile/verifyCode). */
        public String phoneChecked = "";
        /** Devices the risk check has let in (account/riskControl). */
        public final java.util.Set<String> trustedDevices = ConcurrentHashMap.newKeySet();
        /** The long-lived token a phone login hands out for the next start's auto login. */
        public String autoToken = randomText(32);
        /** What a login of this account answers as its status: "0" in, "4" the token app's dynamic code first, "2" the real-name check first. */
        public String loginStatus = "0";
        /** The dynamic code the account's token app shows while a login waits for it. */
        public String tokenAppCode = "";

        Account(String account, String password, String uid) {
            this.account = account;
            this.password = password;
            this.uid = uid;
            this.token = randomText(32);
        }
    }

    /** By account name. */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int lastUid = 10000;
    private static JsonObject data;
    /** Where the platform's data is: stubs/server/platform.json, or the file AppRun's -Dplatform names. */
    private static Path dataFile = Paths.get("stubs/server/platform.json");

    private Platform() {
    }

    public static synchronized Account addAccount(String account, String password) {
        Account created = new Account(account, password, String.valueOf(++lastUid));
        accounts.put(account, created);
        return created;
    }

    /** The account a request's uid and token belong to; a wrong pair is refused. */
    public static Account session(Map<String, String> params) throws StubServer.Refusal {
        for (Account a : accounts.values()) {
            if (a.uid.equals(params.get("uid")) && a.token.equals(params.get("token"))) return a;
        }
        throw new StubServer.Refusal("401", "登录已失效，请重新登录");
    }

    /** "1" for a minor: the ID number's birth date is less than 18 years ago. */
    public static String minor(String idcard) {
        int age = RealName.age(idcard);
        return age >= 0 && age < 18 ? "1" : "0";
    }

    /** An account name no one holds yet. */
    public static synchronized String freeAccountName() {
        String name;
        do {
            name = "xy" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(name));
        return name;
    }

    public static String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(chars.charAt(random.nextInt(chars.length())));
        return text.toString();
    }

    /** A section of the platform's data file, what the platform holds for the game. */
    public static synchronized JsonElement data(String section) throws IOException {
        if (data == null) {
            String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
            data = JsonParser.parseString(text).getAsJsonObject();
        }
        return data.get(section);
    }

    /**
     * Takes the platform's data from this file from now on, and holds the accounts its "accounts" list names
     * (account, password, mobile, bindPhone, realname, idcard, loginStatus; all but account may be left out).
     */
    public static synchronized void use(Path file) throws IOException {
        dataFile = file;
        data = null;
        JsonElement seeds = data("accounts");
        for (int i = 0; seeds != null && i < seeds.getAsJsonArray().size(); i++) {
            JsonObject seed = seeds.getAsJsonArray().get(i).getAsJsonObject();
            Account a = addAccount(seed.get("account").getAsString(), text(seed, "password", ""));
            a.mobile = text(seed, "mobile", "");
            a.bindPhone = text(seed, "bindPhone", "");
            a.realname = text(seed, "realname", "");
            a.idcard = text(seed, "idcard", "");
            a.loginStatus = text(seed, "loginStatus", "0");
        }
    }

    private static String text(JsonObject o, String key, String none) {
        return o.has(key) ? o.get(key).getAsString() : none;
    }

    /** The platform's clock (the hours minors may play); a test may set another. */
    public static java.time.Clock clock = java.time.Clock.systemDefaultZone();
    /** The last SMS code sent to each phone: {code, verifyId, unix ms when sent}. */
    public static final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();

    /** Texts a new code to the phone (printed, as the phone would show it); returns its verifyId. */
    public static String sendCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        String verifyId = randomText(16);
        smsCodes.put(mobile, new String[]{code, verifyId, String.valueOf(System.currentTimeMillis())});
        StubServer.log("SMS to " + mobile + ": 【验证码】" + code + "，5分钟内有效，请勿泄露。");
        return verifyId;
    }

    /** The code last sent to the phone matches, and so does the verifyId when one is given. */
    public static boolean codeMatches(String mobile, String code, String verifyId) {
        String[] sent = mobile == null ? null : smsCodes.get(mobile);
        return sent != null && sent[0].equals(code) && (verifyId == null || sent[1].equals(verifyId));
    }
}
