package com.welvenix.jitatiaoyinchun.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** A long toast, not yet shown. */
    public static Toast getlongToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_LONG);
    }
}
