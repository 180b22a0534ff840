/*
 * Shows a confirm/cancel AlertDialog built from a custom layout and hands the caller's data back
 * to the listener for whichever button is pressed. The dialog has no built-in buttons; both custom
 * views call the listener first and then dismiss the dialog.
 */
package com.ixneren.wreaderkit.wrkcommon;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixneren.wreaderkit.R;

/**
 * H is the type of the payload passed through unchanged to the listener callbacks.
 */
public class WRKDialog<H> {

    public interface DialogOnClickListener<H>{
        void clickPositiveButton(H data);
        void clickNegativeButton(H data);
    }

    public void showDialog(Context context,String desc,final H data,final DialogOnClickListener<H> listener){
        final View deleteView = LayoutInflater.from(context).inflate(R.layout.delete_task_dialog_view, null);
        TextView doDelete = (TextView) deleteView.findViewById(R.id.do_delete);
        TextView cancelDelete = (TextView) deleteView.findViewById(R.id.cancel_delete);
        TextView dialogDesc = (TextView) deleteView.findViewById(R.id.dialog_desc);
        // The %s format turns a null desc into the text "null" rather than throwing.
        dialogDesc.setText(String.format("%s", desc));
        // Created before the click listeners so that both listeners can capture it and dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        cancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and the dialog closes whether or not one is set.
                if(listener != null){
                    listener.clickNegativeButton(data);
                }
                dialog.dismiss();
            }
        });
        doDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.clickPositiveButton(data);
                }
                dialog.dismiss();
            }
        });

        dialog.setView(deleteView);
        dialog.show();
    }

}
