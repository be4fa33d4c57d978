/*
 * Process-wide short toasts. init must run first, or show does nothing; error and success messages
 * look the same.
 */
package com.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static final ToastUtil INSTANCE = new ToastUtil();
    private Context context;

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so that no activity outlives its screen through this
        // singleton.
        this.context = context.getApplicationContext();
    }

    public void showErrorMsg(String msg) {
        show(msg);
    }

    public void showSuccessMsg(String msg) {
        show(msg);
    }

    private void show(String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
