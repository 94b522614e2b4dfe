package com.xy.common.xysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.xy.common.xysdk.data.XYAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void accountHistoryKeepsAPhoneEntryWithoutPassword() {
        Context context = RuntimeEnvironment.getApplication();
        // The phone entry with an empty password must survive the save and load, and keep its
        // second place.
        PreferenceUtils.setAccountList(context, new ArrayList<>(Arrays.asList(
                new XYAccount("player1", "secret1"), new XYAccount("13800000000", ""))));

        ArrayList<XYAccount> accounts = PreferenceUtils.getAccountList(context);

        assertEquals(2, accounts.size());
        assertEquals("player1", accounts.get(0).account);
        assertEquals("secret1", accounts.get(0).password);
        assertEquals("13800000000", accounts.get(1).account);
        assertEquals("", accounts.get(1).password);
    }

    /**
     * Saved passwords are kept encrypted and read back as typed; those an earlier version kept
     * plain still load.
     */
    @Test
    public void savedPasswordsAreEncryptedAndPlainOnesStillLoad() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("com.xylogin.token", Context.MODE_PRIVATE);
        // Written as an earlier version stored them: plain text, each entry ending in ":@xyyou;".
        prefs.edit().putString("accountHistory", "player1:@xyyou;").putString("passwordHistory", "secret1:@xyyou;")
                .putString("lastAccountPwd", "secret1").commit();
        assertEquals("secret1", PreferenceUtils.getAccountList(context).get(0).password);
        assertEquals("secret1", PreferenceUtils.getLastAccountPwd(context));

        // Saving what was read writes both values again, now encrypted.
        PreferenceUtils.setAccountList(context, PreferenceUtils.getAccountList(context));
        PreferenceUtils.setLastAccountPwd(context, "secret1");

        // No stored value may contain the password as typed.
        assertFalse(prefs.getAll().toString(), prefs.getAll().toString().contains("secret1"));
        assertEquals("secret1", PreferenceUtils.getAccountList(context).get(0).password);
        assertEquals("secret1", PreferenceUtils.getLastAccountPwd(context));
    }
}
