/*
 * Reads and writes single values in a named SharedPreferences file, with each call opening the
 * file by sp_name in private mode. Writes use apply(), which updates the in-memory values at once
 * and saves to disk in the background. So no method reports whether a write reached storage. Reads
 * fall back to a default when the key is absent.
 */
package com.quadanex.cleanrobot.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具类
 */

public class SpUtil {
    public static void putString(Context context, String sp_name, String key,
                                 String value) {
        SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Returns defValue only when the key is missing. A key stored under another type, such as a
     * String, makes getInt throw ClassCastException.
     */
    public static int getInt2(Context context, String sp_name, String key,
                              int defValue) {
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void putInt(Context context, String sp_name, String key,
                              int value) {
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void putBoolean(Context context, String sp_name, String key,
                                  boolean value) {
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * A missing key yields "", so callers can't tell an absent key from one saved as an empty
     * string.
     */
    public static String getString2(Context context, String sp_name, String key) {
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
    /**
     * 删除属性
     *
     */
    public static void removeKey(Context context, String sp_name, String key,int value) {
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Removes every key stored in the sp_name file; other preference files are untouched.
     */
    public static void clearPrefs(Context context, String sp_name) {
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().clear().apply();
        }
    }


    /**
     * value is the default returned when the key is absent.
     */
    public static boolean getBoolean2(Context context, String sp_name, String key,
                                      boolean value) {
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        return sp.getBoolean(key, value);
    }

    /**
     * The value is stored as a long, so it must be read back with getLong; getInt on this key
     * throws.
     */
    public static void putLong(Context context, String sp_name, String key,
                               long value) {
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.apply();
    }


}
