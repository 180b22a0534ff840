/*
 * Shows a student's tasks in two tabs, not done and done, loaded page by page from the teaching
 * service into a pull-up list. Every load goes through the same chain: switchIndicator or a
 * pull-up calls initData, which asks WRKServiceMgr for a token. requestTokenResult then picks the
 * page number and sends the request, and onRequestFinish parses the JSON and either builds the
 * adapter or appends to its list. A tab switch resets the adapter, page index and last model, and
 * bumps mSwitchCount so that answers to older requests are ignored.
 */
package com.ixneren.wrstudent.task;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixneren.wreaderkit.task.TaskModel;
import com.ixneren.wreaderkit.wrkupload.TokenRequestCallback;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.JsonRequestCallback;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wreaderkit.wrkutils.NetUtil;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wrstudent.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.TreeMap;

public class WRSTaskListActivity extends AppCompatActivity implements JsonRequestCallback, TokenRequestCallback {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.title_undone)
    TextView titleUndone;
    @Bind(R.id.left_indicator)
    View leftIndicator;
    @Bind(R.id.title_done)
    TextView titleDone;
    @Bind(R.id.right_indicator)
    View rightIndicator;
    @Bind(R.id.task_list)
    PullToRefreshListView taskList;
    @Bind(R.id.empty_view)
    LinearLayout emptyView;
    @Bind(R.id.activity_root)
    LinearLayout mRoot;
    @Bind(R.id.empty_desc)
    TextView emptyDesc;
    @Bind(R.id.loading_view)
    RelativeLayout loadingView;
    /**
     * Null means the next answer is a first page: requestTokenResult asks for page 1 and
     * onRequestFinish builds a new adapter.
     */
    private WRSTaskListAdapter mAdapter;
    /**
     * Page number of the latest request: 1 for a first page, raised by one for each pull-up.
     */
    private int mPageIndex;
    private final static int PAGE_SIZE = 10;
    /**
     * Last parsed answer. Its page fields decide the footer label, whether pulling stays enabled,
     * and whether requestTokenResult sends another request.
     */
    private TaskModel taskModel;
    private ILoadingLayout footerView;
    private View mStatusBarView;
    private boolean isDone;//默认查询未完成
    /**
     * Read once in init and put into the request path; while it is empty, requestTokenResult sends
     * nothing.
     */
    private String identifier;
    /**
     * Counts the tab switches. A page request remembers it, and its answer is dropped when the
     * tab was switched since.
     */
    private int mSwitchCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrstask_list);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the empty text, which remindUserAboutNet may have replaced with a network error.
        emptyDesc.setText("呜呜~，还没有任务！");
        // Only the not-done tab reloads from page 1 on resume; the done tab keeps what it showed.
        if (!isDone) {
            switchIndicator(0);
        }
    }

    private void init() {
        if (mStatusBarView == null) {
            mStatusBarView = SystemUiUtil.createStatusBarView(this);
        }

        // The check keeps the status bar spacer from being added to the root a second time.
        if (mRoot.getChildAt(0) != mStatusBarView) {
            mRoot.addView(mStatusBarView, 0);
        }
        // The spacer is white when setStatusBarMode reports success and uses the status bar color
        // otherwise; on Android M and later it is then set to white in any case.
        boolean result = SystemUiUtil.setStatusBarMode(this, true);
        mStatusBarView.setBackgroundColor(result ? getResources()
                .getColor(android.R.color.white)
                : getResources().getColor(R.color.status_bar_white_color));
        // 沉浸模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        identifier = WRKServiceMgr.getUserInfoDetail(this, "identifier");

        initView();
        initListener();
    }

    private void initView() {
        ivBack.setVisibility(View.VISIBLE);
        // Only pulling from the end is enabled, so a refresh means "load the next page".
        taskList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The labels of this end loading layout are changed again in onRequestFinish, depending on
        // whether the last page is near.
        footerView = taskList.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉加载更多");
        footerView.setReleaseLabel("释放加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }

    private void initData() {
        WRKServiceMgr.requestTokenWithCallback(this, this);
    }

    private void initListener() {
        // Each pull-up fetches a token again and then the next page through requestTokenResult.
        taskList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.title_done, R.id.title_undone})
    public void onClick(View view) {
        // initView runs first so that a list disabled after its last page can be pulled again, and
        // so the footer text is reset before the tab reloads.
        initView();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.title_undone:
                switchIndicator(0);
                break;
            case R.id.title_done:
                switchIndicator(1);
                break;
        }
    }

    @Override
    public void onRequestFinish(String response) {
        // An unparsable answer leaves the model and tlist null, which is then handled like an
        // empty page.
        taskModel = JsonUtil.json2Bean(response, TaskModel.class);
        List<TaskModel.TasksBean> tlist = null;
        if (taskModel != null) {
            tlist = taskModel.getTasks();
        }
        if (mAdapter == null) {
            // checkDatas returns true in both branches, so an adapter is always built here, even
            // from a null list, after the empty view is shown or hidden.
            if (checkDatas(tlist)) {
                mAdapter = new WRSTaskListAdapter(tlist);
                taskList.setAdapter(mAdapter);
                taskList.onRefreshComplete();
            }
        } else {
            // The pull is ended here only while the page fields differ; when they match, the list
            // is switched to DISABLED below instead.
            if (taskModel != null && taskModel.getPage_count() != taskModel.getPg()) {
                taskList.onRefreshComplete();
            }
            if (tlist != null && mAdapter.getTasks() != null) {
                // Appends to the adapter's own list, which is the list object from the first
                // page's answer.
                mAdapter.getTasks().addAll(tlist);
            }
            mAdapter.notifyDataSetChanged();
        }
        // Example: with page_count 3 and pg 2 the footer already shows the no-more-data text for
        // the next pull; at pg 3 pulling is disabled below.
        if (taskModel != null && taskModel.getPage_count() - 1 == taskModel.getPg()) {
            footerView.setRefreshingLabel("没有更多数据");
        } else {
            footerView.setRefreshingLabel("正在加载更多...");
        }

        if (taskModel != null && taskModel.getPage_count() == taskModel.getPg()) {
            taskList.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            taskList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    /**
     * Shows the empty view when the page is null or empty and hides it otherwise; the loading view
     * is hidden in both cases and the result is true either way.
     */
    private boolean checkDatas(List<TaskModel.TasksBean> tlist) {
        if (tlist == null || tlist.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            return true;
        }
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onRequestError() {
        taskList.onRefreshComplete();
        remindUserAboutNet();
    }

    private void remindUserAboutNet() {
        emptyDesc.setText(R.string.app_network_worng);
        // The empty view with the network message is used when nothing is listed yet (no adapter,
        // no list, or an empty list); a list that shows tasks stays visible and only a toast
        // appears.
        if (mAdapter == null || (mAdapter != null && mAdapter.getTasks() == null)
                || (mAdapter != null && mAdapter.getTasks() != null && mAdapter.getTasks().size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 0 selects the not-done tab and 1 the done tab; any other value changes no tab but still
     * reloads.
     */
    private void switchIndicator(int selected) {
        switch (selected) {
            case 0://未完成
                titleUndone.setSelected(true);
                titleDone.setSelected(false);
                leftIndicator.setVisibility(View.VISIBLE);
                rightIndicator.setVisibility(View.INVISIBLE);
                isDone = false;
                break;
            case 1://已完成
                titleUndone.setSelected(false);
                titleDone.setSelected(true);
                leftIndicator.setVisibility(View.INVISIBLE);
                rightIndicator.setVisibility(View.VISIBLE);
                isDone = true;
                break;
        }
        // Clearing the adapter and model makes the next answer a fresh first page, and stops the
        // last-page check in requestTokenResult from blocking the new tab's first request.
        mAdapter = null;
        mPageIndex = 0;
        mSwitchCount++;
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        taskModel = null;
        initData();
    }

    @Override
    public void requestTokenResult(boolean result, String userToken) {
        if (result) {
            TreeMap<String, String> params = new TreeMap<>();
            // With no adapter the request is for page 1, as it also would be for a pull from the
            // start; otherwise the next page is requested, e.g. 2 after 1.
            if (mAdapter == null) {
                mPageIndex = 1;
            } else {
                if (taskList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    mPageIndex = 1;
                } else {
                    mPageIndex += 1;
                }
            }
            params.put("pg", mPageIndex + "");
            params.put("ps", PAGE_SIZE + "");
            params.put("get_state", "true");
            // The query carries the page, the page size of 10, get_state, and the state string for
            // the current tab.
            params.put("state", isDone ? "Done" : "NotDone");

            TreeMap<String, String> headers = new TreeMap<>();
            headers.put("IXNEREN_TOKEN", userToken);
            if (!TextUtils.isEmpty(identifier)) {
                // When the last answer was the final page (page_count equals pg), no request is
                // sent and only the pull is ended.
                if (taskModel != null && taskModel.getPage_count() == taskModel.getPg()) {
                    taskList.onRefreshComplete();
                } else {
                    String url = WRKServiceMgr.getTeachingServiceURL(this) + "/api/student/" + identifier + "/tasks";
                    // Captures the switch count for the callback. If a tab switch raises it before
                    // the answer arrives, both callbacks drop the answer, so the old tab's tasks
                    // never land in the new adapter.
                    final int switchCount = mSwitchCount;
                    NetUtil.requestData(url, params, headers, new JsonRequestCallback() {
                        @Override
                        public void onRequestFinish(String response) {
                            if (switchCount == mSwitchCount) {
                                WRSTaskListActivity.this.onRequestFinish(response);
                            }
                        }

                        @Override
                        public void onRequestError() {
                            if (switchCount == mSwitchCount) {
                                WRSTaskListActivity.this.onRequestError();
                            }
                        }
                    });
                }
            }
        } else {
            // A failed token request ends the pull and shows the network message, just as a failed
            // data request does.
            taskList.onRefreshComplete();
            remindUserAboutNet();
        }
    }
}
