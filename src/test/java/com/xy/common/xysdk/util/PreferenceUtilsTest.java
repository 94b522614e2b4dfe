package com.xy.common.xysdk.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
        PreferenceUtils.setAccountList(context, new ArrayList<>(Arrays.asList(
                new XYAccount("player1", "secret1"), new XYAccount("13800000000", ""))));

        ArrayList<XYAccount> accounts = PreferenceUtils.getAccountList(context);

        assertEquals(2, accounts.size());
        assertEquals("player1", accounts.get(0).account);
        assertEquals("secret1", accounts.get(0).password);
        assertEquals("13800000000", accounts.get(1).account);
        assertEquals("", accounts.get(1).password);
    }
}
