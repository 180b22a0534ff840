package com.gallelio.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.gallelio.R;

/**
 * A small "please wait" dialog: a spinner and a message.
 */
public class ProgressDialog {

    /**
     * Builds the dialog and shows it; the caller dismisses it. Back cancels it, a touch outside does not.
     */
    public static Dialog show(Context context, CharSequence message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_progress_dialog);
        ((TextView) dialog.findViewById(R.id.progress_message)).setText(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
