package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    private Platform() {
    }

    public static synchronized Account addAccount(String account, String password) {
        Account created = new Account(account, password, String.valueOf(++lastUid));
        accounts.put(account, created);
        return created;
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

    /** A section of stubs/server/platform.json, what the platform holds for the game. */
    public static synchronized JsonElement data(String section) throws IOException {
        if (data == null) {
            String text = new String(Files.readAllBytes(Paths.get("stubs/server/platform.json")), StandardCharsets.UTF_8);
            data = JsonParser.parseString(text).getAsJsonObject();
        }
        return data.get(section);
    }
}
