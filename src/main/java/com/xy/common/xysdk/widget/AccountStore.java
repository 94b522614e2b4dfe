/*
 * Keeps a local list of login records in the account table, keyed by the phone column, with
 * passwords stored encrypted by AesCipher under cipherKey and each record's time. saveAccount
 * scans every row for an exact match on the record's name and deletes rows that match only when
 * case is ignored. It then updates the matched row or inserts a new one. loadAccounts reads every
 * row back into LoginRecord objects and decrypts the password. Each call opens the database
 * through dbHelper, and exceptions are printed, not rethrown.
 */
package com.xy.common.xysdk.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.util.AesCipher;

import java.util.ArrayList;
import java.util.List;

public class AccountStore {

	private AccountDbHelper dbHelper;
	private String cipherKey = "YOUR_CIPHER_KEY";
	/**
	 * Phone of the row matching the record in the current saveAccount call. It is reset at the
	 * start of each call, and when set the write becomes an update instead of an insert.
	 */
	private String matchedPhone;
	public AccountStore(Context context) {
		dbHelper = new AccountDbHelper(context);
	}

	public void saveAccount(LoginRecord lr) {
		matchedPhone = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("account", null, null, null, null, null, null);
			String storedPassword = null;
			while (cursor.moveToNext()) {
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				// On an exact match the old password is kept, so it can be sealed again below if
				// the new record brings none. A fullName of "2" means the value was encrypted with
				// the row's own stored time, so it must be decrypted with that time before the
				// time is replaced.
				if(phone.equals(lr.getName())){
					matchedPhone=phone;
					storedPassword = cursor.getString(cursor.getColumnIndex("name"));
					if ("2".equals(cursor.getString(cursor.getColumnIndex("fullName")))) {
						storedPassword = AesCipher.decrypt(storedPassword, cipherKey, cursor.getLong(cursor.getColumnIndex("time")) + "");
					}
				}else if(phone.equalsIgnoreCase(lr.getName())){
					deleteAccount(phone,false);
				}
			}
			cursor.close();
			// 写入数据库
			ContentValues cv = new ContentValues();

			cv.put("phone", lr.getName());
			// The name column gets the password for status "1" with a non-empty password. Otherwise an
			// update keeps the stored password, sealed again under the new time.
			if (lr.getStatus().equals("1") && !TextUtils.isEmpty(lr.getPassword())) {
				cv.put("name", AesCipher.encrypt(lr.getPassword(), cipherKey, lr.getTime() + ""));
			} else if (storedPassword != null) {
				cv.put("name", AesCipher.encrypt(storedPassword, cipherKey, lr.getTime() + ""));
			}

			cv.put("time", lr.getTime());
			cv.put("uid", lr.getContent());
			cv.put("token", lr.getExtra());
			cv.put("type", lr.getTag());
			// Every saved row is flagged "2", so loadAccounts will decrypt it; rows without the
			// flag are read as plain text.
			cv.put("fullName", "2");
			cv.put("autoToken", lr.getKey());
			// An exact match exists, so that row is rewritten in place instead of adding a second
			// row for the same phone.
			if (!TextUtils.isEmpty(matchedPhone)) {
				db.update("account", cv, "phone=?", new String[]{matchedPhone});
			} else {
				db.insert("account", null, cv);
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int  removeAccount(String phone){
		return  deleteAccount(phone,true);
	}

	/**
	 * saveAccount passes false so its open connection stays usable. Returns the number of rows
	 * removed, or 0 if the delete throws. A null phone becomes the text "null" through the string
	 * concatenation.
	 */
	public int deleteAccount(String phone,boolean closeDb) {
		int deleteRows=0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// 删除该号码的记录
			deleteRows=    db.delete("account", "phone=?", new
					String[]{phone + ""});
			if(closeDb){
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  deleteRows;
	}

	/**
	 * Returns null if opening or querying the table throws. Otherwise it returns one record per
	 * row, in reverse cursor order, because each record is inserted at index 0.
	 */
	public List<LoginRecord> loadAccounts() {
		SQLiteDatabase db=null;
		List<LoginRecord> list=null;
		try {
			 db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("account", null, null, null, null, null, null);
			LoginRecord lr = null;
			list = new ArrayList<LoginRecord>();
			while (cursor.moveToNext()) {
				lr = new LoginRecord();
				lr.setName(cursor.getString(cursor.getColumnIndex("phone")));
				lr.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				lr.setContent(cursor.getString(cursor.getColumnIndex("uid")));
				lr.setExtra(cursor.getString(cursor.getColumnIndex("token")));
				lr.setTag(cursor.getString(cursor.getColumnIndex("type")));
				// An empty fullName marks a row written before the flag existed, read as status
				// "1" with a plain-text password.
				if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("fullName")))) {
					lr.setStatus("1");
				} else {
					lr.setStatus(cursor.getString(cursor.getColumnIndex("fullName")));
				}
				String passwordStr = cursor.getString(cursor.getColumnIndex("name"));
				if (lr.getStatus().equals("2")) {
					lr.setPassword(AesCipher.decrypt(passwordStr, cipherKey, lr.getTime() + ""));
				} else {
					lr.setPassword(passwordStr);
				}
				// Status is set back to "1" after the password is read, so every returned record
				// carries "1" however its row was stored.
				lr.setStatus("1");
				lr.setKey(cursor.getString(cursor.getColumnIndex("autoToken")));
				list.add(0, lr);
			}
			db.close();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

}
