/*
 * Stores and reads single values of type String, Integer, Boolean, Float or Long in the
 * "share_date" preferences file. Both setParam and getParam pick the typed SharedPreferences call
 * from the runtime class name of the object passed in. Writes use apply(), which is asynchronous.
 * setParam and getParam synchronize on the class, and removeKey does not.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SP本地缓存
 */
public class SharedPreferencesUtil {

    /**
     * 存储的文件名
     */
    private static final String FILE_NAME="share_date";

    /**
     * 存储
     * @param context  context
     * @param key key
     * @param object 存储的值。支持String Integer Boolean Float Long类型
     */
    public synchronized static void setParam(Context context, String key, Object object){

        //获取存储的类型
        String type = object.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        //根据存储的数据类型进行put
        if("String".equals(type)){
            editor.putString(key, (String) object);
        }else if("Integer".equals(type)){
            editor.putInt(key, (Integer) object);
        }else if("Boolean".equals(type)){
            editor.putBoolean(key, (Boolean) object);
        }else if("Float".equals(type)){
            editor.putFloat(key, (Float) object);
        }else if("Long".equals(type)){
            editor.putLong(key, (Long) object);
        }

        // apply() returns before the write reaches disk; an unsupported type still reaches this
        // line, with nothing put.
        editor.apply();
    }

    /**
     * 获取数据
     * @param context  context
     * @param key key
     * @param object 获取缓存的数据类型。支持String Integer Boolean Float Long类型
     * @return
     */
    public synchronized static Object getParam(Context context, String key, Object object ){


        //获取需要取值的类型
        String type = object.getClass().getSimpleName();

        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);

        //根据取值的类型返回数据
        if("String".equals(type)){
            return sharedPreferences.getString(key, (String)object);
        }else if("Integer".equals(type)){
            return sharedPreferences.getInt(key, (Integer)object);
        }else if("Boolean".equals(type)){
            return sharedPreferences.getBoolean(key, (Boolean)object);
        }else if("Float".equals(type)){
            return sharedPreferences.getFloat(key, (Float)object);
        }else if("Long".equals(type)){
            return sharedPreferences.getLong(key, (Long)object);
        }

        // Reached only for an unsupported default type, such as Double.
        return null;
    }

    /**
     *  根据Key移除缓存数据
     * @param context
     * @param key
     */
    public static void removeKey(Context context, String key) {
        // Not synchronized, unlike setParam and getParam.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(key);
        edit.apply();
    }
}
