package com.xy.common.xysdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.Cursor;

import com.xy.common.xysdk.LoginRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    /** A login saved as the screens build it comes back to them with the same values, one row per account. */
    @Test
    public void savedLoginComesBackWithItsValuesAndAnEncryptedPassword() {
        Context context = RuntimeEnvironment.getApplication();
        AccountStore store = new AccountStore(context);
        // player1 is saved twice. The later save replaces the row instead of adding a second one.
        store.saveAccount(new LoginRecord("player1", "old", 1000L, "11", "t-old", "0"));
        LoginRecord phone = new LoginRecord("13800000000", "", 2000L, "22", "t-phone", "1");
        // Comes back as getMobileToken on the type 1 record.
        phone.setAutoToken("auto-22");
        store.saveAccount(phone);
        store.saveAccount(new LoginRecord("player1", "secret1", 3000L, "11", "t-new", "0"));

        List<LoginRecord> records = store.loadAccounts();

        assertEquals(2, records.size());
        // The order of the two rows is not asserted here, so each row is found by its name.
        LoginRecord account = records.get(0).getAccount().equals("player1") ? records.get(0) : records.get(1);
        assertEquals("secret1", account.getPassword());
        assertEquals("11", account.getUid());
        assertEquals("t-new", account.getToken());
        assertEquals("0", account.getType());
        assertEquals(3000L, account.getLoginTime());
        LoginRecord mobile = records.get(0) == account ? records.get(1) : records.get(0);
        assertEquals("1", mobile.getType());
        assertEquals("auto-22", mobile.getMobileToken());
        // The password is kept in the name column of the row keyed by phone, and must not be
        // stored as typed.
        Cursor cursor = new AccountDbHelper(context).getReadableDatabase()
                .rawQuery("SELECT name FROM account WHERE phone = ?", new String[]{"player1"});
        cursor.moveToFirst();
        assertNotEquals("secret1", cursor.getString(0));
        cursor.close();
    }

    /** A later login that brings no password keeps the saved one, whether stored sealed or plain (fullName empty). */
    @Test
    public void loginWithoutPasswordKeepsTheSavedOne() {
        Context context = RuntimeEnvironment.getApplication();
        AccountStore store = new AccountStore(context);
        store.saveAccount(new LoginRecord("player2", "secret2", 1000L, "12", "t-1", "0"));
        // Inserted plainly, past the store, so the kept password must be read back as stored.
        new AccountDbHelper(context).getWritableDatabase()
                .execSQL("INSERT INTO account (phone, name, time, type) VALUES ('player3', 'plain3', 1000, '0')");
        // An empty password with a later time: time and token change, the saved password stays.
        store.saveAccount(new LoginRecord("player2", "", 2000L, "12", "t-2", "0"));
        store.saveAccount(new LoginRecord("player3", "", 2000L, "13", "t-3", "0"));

        List<LoginRecord> records = store.loadAccounts();

        // player3 loads before player2, though both now have time 2000.
        assertEquals("player3 plain3 2000", records.get(0).getAccount() + " " + records.get(0).getPassword() + " " + records.get(0).getLoginTime());
        assertEquals("player2 secret2 2000", records.get(1).getAccount() + " " + records.get(1).getPassword() + " " + records.get(1).getLoginTime());
    }
}
