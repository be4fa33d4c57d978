/*
 * A two-button message dialog built on the dialog_zdy layout, with a variant that turns two
 * bracketed titles in its content into tappable links. The longer constructor first runs the plain
 * one and then replaces the content text with a copy that carries click spans.
 */
package com.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ps.zhiruan.R;

/** A message dialog with two buttons. */
public class ZDYDialog extends Dialog {

    public ZDYDialog(Context context, String title, String content, String leftText, View.OnClickListener left,
                     String rightText, View.OnClickListener right) {
        super(context);
        setContentView(R.layout.dialog_zdy);
        // Back and outside taps don't close it, and nothing here dismisses it after a button tap,
        // so the listeners decide when it goes.
        setCancelable(false);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_content)).setText(content);
        Button leftButton = findViewById(R.id.dialog_left);
        leftButton.setText(leftText);
        leftButton.setOnClickListener(left);
        Button rightButton = findViewById(R.id.dialog_right);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(right);
    }

    /** Type 2: 《服务条款》 and 《隐私政策》 in the content are links to terms and privacy. */
    public ZDYDialog(Context context, String title, String content, String leftText, View.OnClickListener left,
                     String rightText, View.OnClickListener right, int type,
                     View.OnClickListener terms, View.OnClickListener privacy) {
        this(context, title, content, leftText, left, rightText, right);
        // Any other type keeps the plain content text that the first constructor set.
        if (type == 2) {
            SpannableString text = new SpannableString(content);
            // Only the first occurrence of each word is linked: for "请阅读《服务条款》" the span runs from
            // index 3 to 9, brackets included.
            link(text, content, "《服务条款》", terms);
            link(text, content, "《隐私政策》", privacy);
            TextView contentView = findViewById(R.id.dialog_content);
            contentView.setText(text);
            // Without this movement method the spans still draw, but taps never reach their
            // onClick.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static void link(SpannableString text, String content, String word, final View.OnClickListener listener) {
        int start = content.indexOf(word);
        // A missing word or a null listener leaves that part as plain text.
        if (start < 0 || listener == null) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
