/*
 * Relays one request's lifecycle to an HttpOnNextListener and shows a ProgressDialog from onStart
 * to onComplete. The caller sets the order; HttpManager calls onStart, then onNext or onError,
 * then onComplete.
 */
package com.common.net.subscribers;

import android.app.ProgressDialog;
import android.content.Context;

import com.common.net.listener.HttpOnNextListener;

/** Hands a request's answer to its listener, with a loading dialog while it runs when asked. */
public class ProgressSubscriber {
    private final HttpOnNextListener listener;
    private ProgressDialog dialog;

    public ProgressSubscriber(HttpOnNextListener listener, Context context, boolean showProgress, boolean cancel, String msg) {
        this.listener = listener;
        // With showProgress false or no context, dialog stays null and only the listener is
        // called.
        if (showProgress && context != null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(msg);
            dialog.setCancelable(cancel);
        }
    }

    public void onStart() {
        if (dialog != null) {
            dialog.show();
        }
        listener.onStart();
    }

    public void onNext(Object data) {
        listener.onNext(data);
    }

    public void onError(String msg) {
        listener.onFail(msg);
    }

    public void onComplete() {
        // The isShowing check lets onComplete run even when the dialog was never shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        listener.onComplete();
    }
}
