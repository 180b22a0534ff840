/*
 * Shows a dialog anchored to the bottom of the screen and as wide as the display, with delete and
 * clear text views whose clicks go to a caller-supplied listener. onCreate sets the layout, sizes
 * the window from the display width, looks up both views and only then wires their click handlers.
 * The views, and the getters that return them, stay null until the dialog has been created. The
 * listener is read at click time, so it can be set before or after showing, as long as it is set
 * before the first click.
 */
package com.gallelio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallelio.R;

public class WRKLabelDialog extends Dialog {
    private TextView mDelete, mClear;
    private LabelDialogOperatorClickListener labelDialogOperatorClickListener;
    private WindowManager.LayoutParams params;

    public WRKLabelDialog(Context context) {
        super(context, R.style.label_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_label_dialog);
        Window window = getWindow();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Changes to these params take effect only once they are written back with setAttributes
        // below.
        params = window.getAttributes();
        params.width = dm.widthPixels;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        mDelete = (TextView) findViewById(R.id.delete_label);
        mClear = (TextView) findViewById(R.id.clear_labels);
        // Must come after the findViewById calls, since the handlers are attached to mDelete and
        // mClear.
        initListener();
    }

    private void initListener() {
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                labelDialogOperatorClickListener.onDelete();
            }
        });
        mClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                labelDialogOperatorClickListener.onClear();
            }
        });
    }

    /**
     * Stored and read on each click, so replacing it sends later clicks to the new listener.
     */
    public void setOnLabelDialogOperatorClickListener(LabelDialogOperatorClickListener labelDialogOperatorClickListener) {
        this.labelDialogOperatorClickListener = labelDialogOperatorClickListener;
    }

    public TextView getmDelete() {
        return mDelete;
    }

    public TextView getmClear() {
        return mClear;
    }

    public interface LabelDialogOperatorClickListener {
        public void onDelete();

        public void onClear();
    }
}
