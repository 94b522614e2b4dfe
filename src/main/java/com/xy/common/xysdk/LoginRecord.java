package com.xy.common.xysdk;

/**
 * One saved login: the account, its password, uid, token, login type ("0" account, "1" phone) and
 * the auto token that the phone login uses. The screens read it by these names; AccountStore
 * reads and writes the same values under its column names (name, content, extra, tag, key), so a
 * record saved there comes back with the same values.
 */
public class LoginRecord {

    private String account;
    private String password;
    /**
     * Milliseconds since the epoch; handleLoginSuccess stamps it with System.currentTimeMillis(),
     * and openLogin treats the largest value as the newest login.
     */
    private long time;
    private String uid;
    private String token;
    private String type;
    private String autoToken;
    /**
     * "1": the password is plain text and AccountStore encrypts it when saving.
     */
    private String status = "1";

    /**
     * An empty record for the setters to fill; status stays "1".
     */
    public LoginRecord() {
    }

    /**
     * Neither the auto token nor status is taken here: setAutoToken sets the auto token, and
     * status stays "1".
     */
    public LoginRecord(String account, String password, long time, String uid, String token, String type) {
        this.account = account;
        this.password = password;
        this.time = time;
        this.uid = uid;
        this.token = token;
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getAutoToken() {
        return autoToken;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }

    /**
     * The phone login sends the auto token.
     */
    public String getMobileToken() {
        // The same field as getAutoToken and getKey, so setting any one of them changes all three.
        return autoToken;
    }

    /**
     * getLoginTime, getLastLoginTime and getTime all return the one time field.
     */
    public long getLoginTime() {
        return time;
    }

    public long getLastLoginTime() {
        return time;
    }

    // AccountStore's names for the same values

    public String getName() {
        return account;
    }

    public void setName(String name) {
        this.account = name;
    }

    public String getContent() {
        return uid;
    }

    public void setContent(String content) {
        this.uid = content;
    }

    public String getExtra() {
        return token;
    }

    public void setExtra(String extra) {
        this.token = extra;
    }

    public String getTag() {
        return type;
    }

    public void setTag(String tag) {
        this.type = tag;
    }

    public String getKey() {
        return autoToken;
    }

    public void setKey(String key) {
        this.autoToken = key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
