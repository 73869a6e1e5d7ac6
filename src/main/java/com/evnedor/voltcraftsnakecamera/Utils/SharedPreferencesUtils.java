package com.evnedor.voltcraftsnakecamera.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's settings in one preferences file. A value is read back typed as the default
 * that is passed in: an Integer default gives an Integer, a String default a String.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }
}
