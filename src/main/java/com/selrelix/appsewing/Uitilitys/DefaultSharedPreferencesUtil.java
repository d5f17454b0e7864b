/*
 * Wraps the app's default SharedPreferences behind a lazily created singleton, along with key
 * constants that other classes share. Call getInstantiation first: on the first call it creates
 * the instance and loads the preferences, and every put or get method afterwards works on that one
 * static SharedPreferences object. Writes go through apply(), so they are queued to disk
 * asynchronously rather than committed before the call returns.
 */
package com.selrelix.appsewing.Uitilitys;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class DefaultSharedPreferencesUtil {




    /**
     * These are the key names callers use. Data is stored under each constant's string value, so
     * SP_IS_REDO is saved as "isRemake". Renaming a constant keeps existing data, but changing its
     * value makes the app read a different key.
     */
    public final static String SP_IS_REDO = "isRemake";
    public final static String SP_IS_LABEL_PRINT = "isLabelPrint";
    public final static String SP_IS_SURPLUS_PRINT = "isSurplusPrint";
    public final static String SP_DATA = "Data";
    public final static String SP_SUPPLIER = "supplier";
    public final static String SP_ENDPOINT = "EndPoint";
    public final static String SP_OUT_SERIAL_PORT = "OutSerialPort";
    public static final String SP_DEVICE_TYPE = "device_type";
    public static final String SP_LOGIN_KEY = "login_key";
    public static final String SP_LOGIN_SESSION = "login_session";

    public static final String SP_ACTION_NUMBER = "action_number";
    public static final String SP_PRINT_PAPER_7x5 = "label_7x5";


    /**
     * Holds the one default preferences object for the process. It is set only through
     * getInstantiation, and because the constructor is private, no instance can exist before that
     * call.
     */
    private static SharedPreferences sharedPreferences;

    private static DefaultSharedPreferencesUtil sharedPreferencesUtil;

    // 私有的默认构造子
    private DefaultSharedPreferencesUtil() {
    }

    /**
     * 获取单例实例
     *
     * @param context
     * @return
     */
    public static DefaultSharedPreferencesUtil getInstantiation(Context context) {
        // The check is made on the preferences object, not on the instance. The first call creates
        // both, and later calls return the stored instance whatever context they pass.
        if (sharedPreferences == null) {
            // 初始化SharedPreferenceUtil对象
            sharedPreferencesUtil = new DefaultSharedPreferencesUtil();
            // 初始化SharedPreferences对象
            getSharedPreferences(context);
        }
        // 返回SharedPreferenceUtil对象实例
        return sharedPreferencesUtil;
    }

    /**
     * 初始化SharePreference的值
     *
     * @param context
     */
    private static void getSharedPreferences(Context context) {
        // The default file is chosen by the context's package, so any activity or application
        // context of the app gives the same preferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ------------------------------------SharePreference存取数据-------------------------------------
    // 向SharePreference存数据int型
    public void putInt(String key, int values) {
        // Each put opens its own editor and applies it, so several puts are separate asynchronous
        // writes. A getter called right after a put already sees the new value in memory.
        sharedPreferences.edit().putInt(key, values).apply();
    }

    // 向SharePreference存数据String型
    public void putString(String key, String values) {
        sharedPreferences.edit().putString(key, values).apply();
    }

    // 向SharePreference存数据boolean型
    public void putBoolean(String key, boolean values) {
        sharedPreferences.edit().putBoolean(key, values).apply();
    }

    // 向SharePreference存数据flot型
    public void putFloat(String key, float values) {
        sharedPreferences.edit().putFloat(key, values).apply();
    }

    // 向SharePreference存数据long型
    public void putLong(String key, long values) {
        sharedPreferences.edit().putLong(key, values).apply();
    }

    // 取得SharePreference存的int的值
    public int getInt(String key, int defValue) {
        // Each getter returns defValue when the key is absent. A key stored with another type
        // makes the getter throw ClassCastException, for example getInt on a key written by
        // putString.
        return sharedPreferences.getInt(key, defValue);
    }

    // 取得SharePreference存的String的值
    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    // 取得SharePreference存的Boolean的值
    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    // 取得SharePreference存的Float的值
    public float getFloat(String key, float defValue) {
        return sharedPreferences.getFloat(key, defValue);
    }

    // 清除SharePreference所有数据
    public void clear() {
        // Removes every key in the default file, including keys written by other screens through
        // this class.
        sharedPreferences.edit().clear().apply();
    }


}
