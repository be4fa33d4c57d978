/*
 * Builds a two-button message dialog on the given fragment manager and returns it without showing
 * it, so the caller decides when it appears.
 */
package com.common.dialog;

import android.support.v4.app.FragmentManager;
import android.view.View;

import top.limuyang2.customldialog.MaterialMsgDialog;

public class MyDialog {
    /** Builds a two-button message dialog; the caller shows it when it is needed. */
    public static MaterialMsgDialog showMaterialDialog(FragmentManager manager, String title, String msg,
                                                      String leftText, View.OnClickListener left,
                                                      String rightText, View.OnClickListener right) {
        // The setters chain, so the value returned carries the title, the message and both buttons
        // with their listeners.
        return new MaterialMsgDialog(manager)
                .setTitle(title)
                .setMessage(msg)
                .setLeftButton(leftText, left)
                .setRightButton(rightText, right);
    }
}
