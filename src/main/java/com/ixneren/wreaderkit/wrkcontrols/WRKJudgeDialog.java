/*
 * Bottom-anchored comment dialog with a rating bar, a text input and a group of preset labels.
 * Tapping a label selects it alone and copies its text into the input. Editing the input so its
 * length no longer matches the label clears that selection. Send passes the rating count and the
 * input text to the registered listener when the text is non-empty, and cancel dismisses. Views
 * exist only after onCreate, so all listeners are attached there.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.wreaderkit.R;
import com.google.android.flexbox.FlexboxLayout;

/**
 * dec:评论弹出框
 * </p>
 */

public class WRKJudgeDialog extends Dialog implements View.OnClickListener {
    /**
     * 取消
     */
    private TextView mCancel;
    /**
     * 发送
     */
    private TextView mSend;
    /**
     * input
     */
    private EditText mInput;
    /**
     * rating
     */
    private WRKRatingBar mRating;
    /**
     * label container
     */
    private FlexboxLayout mFlexboxLayout;
    /**
     * Label object
     */
    private View mFlexboxSelectedChild;
    /**
     * listener
     */
    private JudgeDialogOperatorListener listener;

    public WRKJudgeDialog(Context context) {
        super(context, R.style.judge_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_judge_dialog);

        Window window = this.getWindow();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The window is widened to the screen's pixel width and anchored to the bottom edge.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        mCancel = (TextView) findViewById(R.id.judge_cancel);
        mSend = (TextView) findViewById(R.id.judge_send);
        mRating = (WRKRatingBar) findViewById(R.id.rating_score);
        mInput = (EditText) findViewById(R.id.judge_input);
        mFlexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox_layout);

        initListener();
    }

    /**
     * @Description: init listener;
     */
    private void initListener() {
        // Every child of the label container is wired to this dialog's onClick, which casts it to
        // TextView, so only TextView labels belong there.
        int childCount = mFlexboxLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mFlexboxLayout.getChildAt(i);
            child.setOnClickListener(this);
        }
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a listener. With one, empty input shows a toast instead
                // of sending, and the dialog stays open after a send.
                if (WRKJudgeDialog.this.listener != null) {
                    String judge = mInput.getText().toString();
                    if (!TextUtils.isEmpty(judge)) {
                        WRKJudgeDialog.this.listener.transBackInfo(mRating.getCountSelected(), judge);
                    } else {
                        Toast.makeText(v.getContext(), "评语不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is marked selected only while the input has text.
                if (!TextUtils.isEmpty(s)) {
                    mSend.setSelected(true);
                } else {
                    mSend.setSelected(false);
                }
                // Label selection is kept only while the input length equals the label length; the
                // characters themselves are not compared. The setText call in onClick fires this
                // watcher with equal lengths, so the newly tapped label stays selected.
                if (mFlexboxSelectedChild != null) {
                    CharSequence selectLabel = ((TextView) mFlexboxSelectedChild).getText();
                    if (selectLabel.length() != s.length()) {
                        mFlexboxSelectedChild.setSelected(false);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Single selection: the tapped label is selected and all the others are cleared in the
        // same pass.
        int childCount = mFlexboxLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mFlexboxLayout.getChildAt(i);
            if (v == child) {
                child.setSelected(true);
                mFlexboxSelectedChild = child;
                CharSequence text = ((TextView) child).getText();
                mInput.setText(text);
                // The cursor moves to the end of the copied label so typing continues after it.
                mInput.setSelection(text.length());
            } else {
                child.setSelected(false);
            }
        }
    }

    /**
     * JudgeDialogOperatorListener
     *
     * @param judgeDialogOperatorListener listener
     */
    public void setOnJudgeDialogOperatorListener(JudgeDialogOperatorListener judgeDialogOperatorListener) {
        // Send reads the listener at click time, so it may be set before or after the dialog is
        // shown.
        this.listener = judgeDialogOperatorListener;
    }

    /**
     * interface listener
     */
    public interface JudgeDialogOperatorListener {
        /**
         * trans Data
         *
         * @param countSelected rating data
         * @param str           input data
         */
        void transBackInfo(int countSelected, String str);
    }
}
