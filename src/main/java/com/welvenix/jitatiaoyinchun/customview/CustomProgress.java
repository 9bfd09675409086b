/*
 * A ProgressDialog whose static show builds, configures and displays one in a single call.
 */
package com.welvenix.jitatiaoyinchun.customview;

import android.app.ProgressDialog;
import android.content.Context;

/** A progress dialog that shows one message. */
public class CustomProgress extends ProgressDialog {

    public CustomProgress(Context context) {
        super(context);
    }

    /**
     * The returned dialog is already showing; the caller keeps it in order to dismiss it, and a
     * null cancelListener leaves cancelling without a callback.
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
