// Stand-in for CustomLDialog (not served by any registry): see README.md.
// A two-button message dialog, shown through the given FragmentManager.
package top.limuyang2.customldialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Stores the texts and listeners given to its chained setters and builds an AlertDialog from them,
 * left as negative and right as positive button.
 */
public class MaterialMsgDialog extends DialogFragment {
    private FragmentManager manager;
    private String title;
    private String message;
    private String leftText;
    private String rightText;
    private View.OnClickListener left;
    private View.OnClickListener right;

    public MaterialMsgDialog() {
    }

    public MaterialMsgDialog(FragmentManager manager) {
        this.manager = manager;
    }

    public MaterialMsgDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MaterialMsgDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MaterialMsgDialog setLeftButton(String text, View.OnClickListener listener) {
        this.leftText = text;
        this.left = listener;
        return this;
    }

    public MaterialMsgDialog setRightButton(String text, View.OnClickListener listener) {
        this.rightText = text;
        this.right = listener;
        return this;
    }

    public void show() {
        if (!isAdded()) {
            show(manager, "MaterialMsgDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(leftText, click(left))
                .setPositiveButton(rightText, click(right))
                .create();
    }

    private DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        };
    }
}
