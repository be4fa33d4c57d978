/*
 * A one-button notice on the dialog_zdy layout: the content and left button are hidden, so only
 * the title and right button remain, and back or outside taps can't cancel it.
 */
package com.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ps.zhiruan.R;

/** A message dialog with one button. */
public class ZDYTipDialog extends Dialog {

    public ZDYTipDialog(Context context, String title, String buttonText, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_zdy);
        setCancelable(false);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        // GONE rather than INVISIBLE, so the hidden views take up no space.
        findViewById(R.id.dialog_content).setVisibility(View.GONE);
        findViewById(R.id.dialog_left).setVisibility(View.GONE);
        Button button = findViewById(R.id.dialog_right);
        button.setText(buttonText);
        button.setOnClickListener(listener);
    }
}
