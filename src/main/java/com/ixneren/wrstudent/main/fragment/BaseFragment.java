/*
 * Subclasses supply only a layout id and three set-up hooks. The wrapper and its bindings are
 * rebuilt each time the view is recreated and unbound when it is destroyed, so bound fields are
 * valid only between onCreateView and onDestroyView.
 */
package com.ixneren.wrstudent.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;

/**
 * 首页各标签页的基类: 在子类布局上方放一个状态栏高度的 mStatusBarView(默认隐藏, 由子类显示并着色),
 * 绑定 ButterKnife, 视图建好后依次调用 initView、initData、initListener。
 */
public abstract class BaseFragment extends Fragment {

    protected View mStatusBarView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Created anew on every onCreateView. A subclass that showed and coloured it must do so
        // again after the view is recreated.
        mStatusBarView = SystemUiUtil.createStatusBarView(getActivity());
        mStatusBarView.setVisibility(View.GONE);
        root.addView(mStatusBarView);
        // The wrapper is passed only so the content gets LinearLayout params. It is not attached
        // here, because the next line adds it with its own params.
        View content = inflater.inflate(getLayoutId(), root, false);
        // Height 0 with weight 1 makes the content fill whatever space the status bar view leaves,
        // whether that view is gone or shown.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // Binding against the wrapper lets ButterKnife find views in the inflated content.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the fields, so the hooks can use them. The order is
        // fixed: views, then data, then listeners.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();
}
