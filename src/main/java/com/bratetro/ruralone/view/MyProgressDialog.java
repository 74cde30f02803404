/*
 * Builds a centered, themed progress dialog with a message line; the private constructor forces
 * callers through createDialog. Each createDialog call makes a new instance and keeps it in a
 * static field. Cancelling or dismissing a dialog resets that field to null.
 */
package com.bratetro.ruralone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.bratetro.ruralone.R;

public class MyProgressDialog extends Dialog {
    /**
     * Holds the most recently created dialog. Each createDialog overwrites it, and cancel or
     * dismiss on any instance sets it back to null.
     */
    private static MyProgressDialog myProgressDialog = null;

    private MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static MyProgressDialog createDialog(Context context, String title, boolean cancelable){
        myProgressDialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        myProgressDialog.setContentView(R.layout.layout_progress_dialog);
        myProgressDialog.setCancelable(cancelable);
        myProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // The layout_progress_dialog layout must contain tv_message, or setText dereferences null.
        TextView tv_message = (TextView) myProgressDialog.findViewById(R.id.tv_message);
        tv_message.setText(title);
        return myProgressDialog;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cleared after super.cancel() so the static field stops holding the dialog's context.
        myProgressDialog = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        myProgressDialog = null;
    }
}
