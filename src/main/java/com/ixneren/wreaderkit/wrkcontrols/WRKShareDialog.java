/*
 * Bottom share dialog with two share targets and a cancel button; both targets send ShareData
 * through the WRKShareUtil singleton. The data must be set with setShareData before a target is
 * tapped, since mShareData stays null until then.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.entity.ShareData;
import com.ixneren.wreaderkit.wrkutils.WRKShareUtil;

/**
 * dec: 分享弹出框
 * </p>
 */

public class WRKShareDialog extends Dialog {
    private View shareToFriend;
    private View shareToCirlce;
    private View btnCancle;
    private final WRKShareUtil shareUtil = WRKShareUtil.getInstance();
    private ShareData mShareData;

    public WRKShareDialog(Context context) {
        super(context, R.style.judge_style);
        // Registration runs each time a dialog is constructed, before any share button can be
        // tapped.
        shareUtil.regToWeiXin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_layout);

        Window window = this.getWindow();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width, anchored to the bottom edge.
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        shareToFriend = findViewById(R.id.share_to_friend);
        shareToCirlce = findViewById(R.id.share_to_circle);
        btnCancle =findViewById(R.id.btn_cancel);

        initListener();
    }

    /**
     * @Description: listener
     */
    private void initListener() {
        shareToFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WRKShareUtil shareUtil = WRKShareUtil.getInstance();
                // The friend target checks that the app is installed and dismisses only after
                // sharing, so the dialog stays open when the check fails.
                if (shareUtil.isWeiXinAppInstall()) {
                    shareUtil.shareToWx(mShareData, getContext(), 0);
                    dismiss();
                }
            }
        });
        shareToCirlce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The circle target checks API support instead and dismisses whether or not it
                // shared. The two targets differ only in the last shareToWx argument, 0 or 1.
                if (shareUtil.isWXAppSupportAPI()) {
                    shareUtil.shareToWx(mShareData, getContext(), 1);
                }
                dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * set ShareData
     *
     * @param shareData data
     */
    public void setShareData(ShareData shareData) {
        mShareData = shareData;
    }
}
