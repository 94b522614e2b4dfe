package com.xy.common.xysdk.data;

/**
 * A saved account and its password; also the account the server suggests for one-key registration.
 */
public class XYAccount {

    public String account;

    public String password;

    /**
     * Either value may be empty; the login screen checks account before using it.
     */
    public XYAccount(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
