/*
 * The personal tab's web fragment, which inserts a status bar view at the top before the base view
 * setup runs. It routes page requests to new web windows, the book shelf and the event list.
 */
package com.ixneren.wrstudent.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixneren.wreaderkit.home.WRKWebFragment;
import com.ixneren.wreaderkit.wrkevent.WRKEventListActivity;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.reader.WRSBookShelfActivity;

/**
 * 校园版本的我的页面
 *
 */
public class WRSWebFragment extends WRKWebFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // setStatusBarMode's result picks the color: plain white when it returns true, otherwise
        // the status_bar_white_color resource.
        boolean isMode = SystemUiUtil.setStatusBarMode(getActivity(), true);
        int color = isMode ? Color.parseColor("#ffffff") : getResources().getColor(R.color.status_bar_white_color);
        mStatusBarView = SystemUiUtil.setStatusBarColor(getActivity(),color);
        // From API 23 the view's background is set to the white resource, whichever color was
        // chosen above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // Index 0 puts the bar above the rest of rootView, and doing this before
        // super.onViewCreated means the base setup finds it already in place; with a null rootView
        // it is not added.
        if (rootView != null){
            rootView.addView(mStatusBarView,0);
        }
        super.onViewCreated(view,savedInstanceState);
    }

    /**
     * 打开新窗口
     *
     * @param url url参数
     */
    @Override
    public void openNewWindow(String url) {
        // NEW_TASK plus the URL as action, as in WRSWebActivity.openNewWindow, so each URL opens
        // in its own web activity.
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setAction(url);
        it.setClass(getContext(), WRSWebActivity.class);
        startActivity(it);
    }

    @Override
    public void openBookShelfBlock(String readsType) {
        // "reads" shows the recent reads, anything else the collected books
        startActivity(new Intent(getContext(),WRSBookShelfActivity.class).putExtra("reads", "reads".equalsIgnoreCase(readsType)));
    }


    /**
     * 打开活动列表页
     */
    @Override
    public void openActivityBlock() {
        Intent intent = new Intent(getContext(), WRKEventListActivity.class);
        // The event list is started with a fixed action string set on the intent.
        intent.setAction("NOT_NULL");
        startActivity(intent);

    }



}
