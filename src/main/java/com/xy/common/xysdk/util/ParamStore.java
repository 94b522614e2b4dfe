/*
 * Saves and reads single values in the private SharedPreferences file "share_date". The typed
 * accessor is chosen from the runtime class of the value or the default: String, Integer, Boolean,
 * Float or Long. putParam writes and commits one key, and getParam returns the stored value or the
 * default when the key is absent.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ParamStore {



	/**

	 * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法

	 * 

	 * @param context

	 * @param key

	 * @param object

	 */

	public static void putParam(Context context, String key, Object object) {



		// A primitive argument is autoboxed, so putParam(ctx, "n", 5) sees "Integer" and calls
		// putInt; a null object throws here.
		String type = object.getClass().getSimpleName();

		SharedPreferences sp = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();



		// Any other type, such as Double, matches no branch, so nothing is written although commit
		// still runs.
		if ("String".equals(type)) {

			editor.putString(key, (String) object);

		} else if ("Integer".equals(type)) {

			editor.putInt(key, (Integer) object);

		} else if ("Boolean".equals(type)) {

			editor.putBoolean(key, (Boolean) object);

		} else if ("Float".equals(type)) {

			editor.putFloat(key, (Float) object);

		} else if ("Long".equals(type)) {

			editor.putLong(key, (Long) object);

		}



		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();



	}



	/**

	 * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值

	 * 

	 * @param context

	 * @param key

	 * @param defaultObject

	 * @return

	 */

	public static Object getParam(Context context, String key, Object defaultObject) {

		// The default decides which type is read back, so it must match what was saved;
		// SharedPreferences throws ClassCastException when the stored value has another type.
		String type = defaultObject.getClass().getSimpleName();

		SharedPreferences sp = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);



		if ("String".equals(type)) {

			return sp.getString(key, (String) defaultObject);

		} else if ("Integer".equals(type)) {

			return sp.getInt(key, (Integer) defaultObject);

		} else if ("Boolean".equals(type)) {

			return sp.getBoolean(key, (Boolean) defaultObject);

		} else if ("Float".equals(type)) {

			return sp.getFloat(key, (Float) defaultObject);

		} else if ("Long".equals(type)) {

			return sp.getLong(key, (Long) defaultObject);

		}



		// Unsupported default types give null, not the default.
		return null;

	}

}
