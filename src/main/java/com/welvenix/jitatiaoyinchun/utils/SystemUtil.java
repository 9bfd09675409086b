package com.welvenix.jitatiaoyinchun.utils;

import android.util.Log;

public class SystemUtil {

    /** A debug line in the log. */
    public static void print(String message) {
        Log.d("jitatiaoyinchun", message);
    }
}
