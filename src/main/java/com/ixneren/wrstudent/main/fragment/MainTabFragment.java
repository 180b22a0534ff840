/*
 * Builds the home tab. initView tints the status bar and plays either the first-run event
 * animation or a bounce on the activity button. initData starts a token request; its result flows
 * through requestTokenResult into a network call whose reply reaches onRequestFinish, which shows
 * or hides the new-task badge. Button clicks, attached by the generated binder, all arrive at
 * onClick and open the class page, task list, bookshelf or event list.
 */
package com.ixneren.wrstudent.main.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ixneren.wreaderkit.wrkevent.WRKEventAnim;
import com.ixneren.wreaderkit.wrkevent.WRKEventListActivity;
import com.ixneren.wreaderkit.wrkupload.TokenRequestCallback;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.JsonRequestCallback;
import com.ixneren.wreaderkit.wrkutils.NetUtil;
import com.ixneren.wreaderkit.wrkutils.SharedPreferencesUtils;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.main.WRSWebActivity;
import com.ixneren.wrstudent.reader.WRSBookShelfActivity;
import com.ixneren.wrstudent.task.WRSTaskListActivity;

import java.util.TreeMap;

/**
 * 首页功能内容tab
 */
public class MainTabFragment extends BaseFragment implements TokenRequestCallback, JsonRequestCallback {

    /**
     * Request code for opening the bookshelf. The call is made on getActivity(), so the result
     * goes to the host activity.
     */
    private static final int OPEN_READ_REQUEST_CODE = 1;
    @Bind(R.id.has_new_task)
    TextView hasNewTask;
    @Bind(R.id.activity_button)
    LinearLayout activityButton;
    @Bind(R.id.iv_logo)
    ImageView ivLogo;
    @Bind(R.id.tv_desc)
    TextView tvDesc;
    @Bind(R.id.rl_content)
    RelativeLayout rlContent;

    private boolean showBounceIn = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_tab_layout;
    }

    @Override
    protected void initView() {
        mStatusBarView.setVisibility(View.VISIBLE);
        mStatusBarView.setBackgroundColor(Color.parseColor("#dfeff4"));
        SystemUiUtil.setStatusBarMode(getActivity(), true);
        // The marker in the wrt_pref preferences is written once when it is absent, so null here
        // means it has never been saved on this install.
        String wrtInsatll = SharedPreferencesUtils.getData(getContext(), "wrt_pref", "WRT_INSATLL_OR_UPDATE", null);
        if (wrtInsatll == null) {
            showBounceIn = false;
            SharedPreferencesUtils.saveData(getContext(), "wrt_pref", "WRT_INSATLL_OR_UPDATE", "WRT_INSATLL_OR_UPDATE_VALUE");
            WRKEventAnim.initEventAnim(getContext(), rlContent, ivLogo, tvDesc, activityButton);
        }
        // showBounceIn is false only on the launch that just wrote the marker. The bounce therefore
        // runs on every later launch but never alongside initEventAnim.
        if (showBounceIn) {
            WRKEventAnim.startBounceIn(activityButton);
        }
    }

    @Override
    protected void initData() {
        WRKServiceMgr.requestTokenWithCallback(getContext(), this);
    }

    @Override
    protected void initListener() {
    }

    @OnClick({R.id.btn_class, R.id.btn_task, R.id.btn_read, R.id.activity_button})
    public void onClick(View view) {
        switch (view.getId()) {
            // 我的班级
            case R.id.btn_class:
                // The page is a local HTML file under the H5 directory, with the route after the
                // hash. It is passed as the intent action.
                String classUrl = "file://" + WRKFileUtil.getH5Path() + "/app/index.html#/classes";
                Intent classIntent = new Intent(getContext(), WRSWebActivity.class);
                classIntent.setAction(classUrl);
                startActivity(classIntent);
                break;
            // 我的任务
            case R.id.btn_task:
                Intent taskIntent = new Intent(getContext(), WRSTaskListActivity.class);
                startActivity(taskIntent);
                break;
            // 我的书架
            case R.id.btn_read:
                Intent bookshelfIntent = new Intent(getContext(), WRSBookShelfActivity.class);
                bookshelfIntent.putExtra("reads", true);
                // Started from the activity rather than the fragment, so request code 1 reaches
                // the activity's onActivityResult unchanged.
                getActivity().startActivityForResult(bookshelfIntent, OPEN_READ_REQUEST_CODE);
                break;
            case R.id.activity_button:
                Intent eventIntent = new Intent(getContext(), WRKEventListActivity.class);
                startActivity(eventIntent);
                break;
        }
    }

    @Override
    public void requestTokenResult(final boolean isSuccess, final String token) {
        if (isSuccess) {
            String realUrl = WRKServiceMgr.getTeachingServiceURL(getContext()) + "/api/student/new_task";
            TreeMap<String, String> headerMap = new TreeMap<>();
            // The token travels as the IXNEREN_TOKEN header; null is passed for the request
            // parameters.
            headerMap.put("IXNEREN_TOKEN", token);
            // 请求新任务
            NetUtil.requestData(realUrl, null, headerMap, this);
        }
    }

    @Override
    public void onRequestFinish(String json) {
        // The reply body is read as a bare integer count. "3" shows the badge, and "0" hides it
        // with INVISIBLE so it keeps its space. A non-numeric body throws, is caught, and leaves
        // the badge as it was.
        try {
            int newTaskNum = Integer.parseInt(json);
            hasNewTask.setVisibility(newTaskNum > 0 ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * A failed request leaves the badge unchanged.
     */
    @Override
    public void onRequestError() {

    }

}
