/*
 * show sets the common dialog layout and fills the title, the text and both button labels. Each
 * button dismisses the dialog and then calls the listener, and the dialog is shown before it is
 * returned. The second overload adapts a DialogInterface.OnClickListener onto the first.
 */
package com.valmevex.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.valmevex.app.store.R;

/**
 * A confirm dialog with a title, a text and two buttons; either button dismisses it.
 */
public class DialogUtils {

    public interface ButtonListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public static Dialog show(Context context, String title, String content, String ok, String cancel,
                              final ButtonListener listener) {
        final Dialog dialog = new Dialog(context, R.style.DuomeDialog);
        dialog.setContentView(R.layout.layout_dialog_common);
        ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_dialog_content)).setText(content);
        // The layout must hold these ids as TextViews, or the cast or setText fails.
        TextView okButton = (TextView) dialog.findViewById(R.id.bt_dialog_ok);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.bt_dialog_cancel);
        okButton.setText(ok);
        cancelButton.setText(cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the callback runs with this dialog already
                // closed; listener must be non-null, since it is called without a check.
                dialog.dismiss();
                listener.onConfirm(dialog);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onCancel(dialog);
            }
        });
        dialog.show();
        // Already showing when returned; callers may keep it to dismiss it themselves.
        return dialog;
    }

    /** The same dialog for a DialogInterface listener: OK calls it with BUTTON_POSITIVE; Cancel only dismisses. */
    public static Dialog show(Context context, String title, String content, String ok, String cancel,
                              final DialogInterface.OnClickListener listener) {
        // Dialog implements DialogInterface, so the same dialog is handed to the listener.
        return show(context, title, content, ok, cancel, new ButtonListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
    }
}
