/*
 * Keeps string values in the private preferences file "config"; every call opens it by that name,
 * so any Context of the app sees the same values.
 */
package com.welvenix.jitatiaoyinchun.utils;

import android.content.Context;

/** String values kept in the app's one preferences file. */
public class SharedPreferencesUtils {
    private static final String NAME = "config";

    public static void saveStringData(Context context, String key, String value) {
        // apply saves asynchronously, yet a read right afterwards already sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getStringData(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
