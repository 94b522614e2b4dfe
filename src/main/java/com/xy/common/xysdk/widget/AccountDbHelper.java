/*
 * Defines the SQLite file and schema behind the saved login list: a single account table whose
 * columns AccountStore reads and writes by name.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDbHelper extends SQLiteOpenHelper {
	public AccountDbHelper(Context context) {
		super(context, "xy_hayden.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column use follows AccountStore rather than the names: name holds the password, fullName
		// a storage flag, and time the record time, which the decryption also needs.
		String sql = "CREATE TABLE account("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "" + "phone VARCHAR(50),"
				+ "name VARCHAR(50)," + "time INTEGER(50)," + "" + ""+""+
				"fullName VARCHAR(20)," + "" +
				"uid VARCHAR(120)," + "token VARCHAR(120),"+ "type VARCHAR(120)," + "ispasw VARCHAR(10)," + "autoToken VARCHAR(120)" + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
