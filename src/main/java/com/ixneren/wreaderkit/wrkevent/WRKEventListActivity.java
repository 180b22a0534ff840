/*
 * Shows a paged list of events that the user can pull up to extend, either the general list or,
 * when launched with any intent action, the user's own list. Loading starts in init: a token is
 * requested, requestTokenResult builds the page request, and the JSON answer comes back to
 * onRequestFinish or onRequestError. Three fields carry state between those calls: mPageIndex (the
 * page asked for), mEventModel (the last parsed response, used for last-page checks) and mAdapter
 * (null until the first response). Each row fetches its view count on its own thread, and a tap
 * resolves a login URL off the main thread before opening the detail screen.
 */
package com.ixneren.wreaderkit.wrkevent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.entity.EventModel;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkupload.TokenRequestCallback;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.JsonCallBackWithLabel;
import com.ixneren.wreaderkit.wrkutils.JsonRequestCallback;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wreaderkit.wrkutils.NetUtil;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wreaderkit.wrkutils.WRKTaskTimeUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Receives the token result through TokenRequestCallback and the page result through
 * JsonCallBackWithLabel, so this activity is the callback for both steps of every load.
 */
public class WRKEventListActivity extends AppCompatActivity implements TokenRequestCallback,JsonCallBackWithLabel {
    private ImageView ivBack;
    private PullToRefreshListView eventList;
    private RelativeLayout loadingView;
    private LinearLayout emptyView;
    private EventAdapter mAdapter;
    /**
     * One-based page number sent as "pg"; it is set or advanced in requestEventData and stepped
     * back in onRequestError.
     */
    private int mPageIndex;
    private static final int PAGE_SIZE = 10;
    private ILoadingLayout footerView;
    private EventModel mEventModel;
    private LinearLayout mRoot;
    private View mStatusBarView;

    private boolean isMineActivity = false;
    private TextView titleContent;
    private TextView emptyDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrkevent_list);
        findView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // remindUserAboutNetwork swaps this text for the network-error message, so it is put back
        // whenever the screen returns.
        emptyDesc.setText(R.string.no_plan_event);
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    private void findView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        titleContent = (TextView) findViewById(R.id.title_content);
        eventList = (PullToRefreshListView) findViewById(R.id.event_list);
        loadingView = (RelativeLayout) findViewById(R.id.loading_view);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);

        mRoot = (LinearLayout) findViewById(R.id.activity_root);
        emptyDesc = (TextView) findViewById(R.id.empty_desc);
    }

    private void init() {
        Intent intent = getIntent();
        // Any non-null action string selects the "mine" variant; it changes the title, the
        // endpoint, and drops the org and region parameters.
        isMineActivity = (intent != null && intent.getAction() != null);
        initView();
        initData();
        intiListener();
    }

    private void initData() {
        // The loading overlay stays visible until a response, an error or a token failure hides
        // it.
        loadingView.setVisibility(View.VISIBLE);
        WRKServiceMgr.requestTokenWithCallback(this, this);
    }

    private void initView() {
        if (mStatusBarView == null) {
            mStatusBarView = SystemUiUtil.createStatusBarView(this);
        }
        // The status bar view is inserted at index 0 only when it is not already there, so a
        // second call adds no duplicate.
        if (mRoot.getChildAt(0) != mStatusBarView) {
            mRoot.addView(mStatusBarView, 0);
        }
        boolean result = SystemUiUtil.setStatusBarMode(this, true);
        mStatusBarView.setBackgroundColor(result ? getResources().getColor(R.color.white) : getResources().getColor(R.color.status_bar_white_color));
        // From Android M on, the background is white whatever setStatusBarMode returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        titleContent.setText(isMineActivity ? "我的活动" : "活动");

        // Only pull-from-end is enabled, so pulls are load-more gestures; onRequestFinish later
        // switches between this mode and DISABLED.
        eventList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        footerView = eventList.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel(getString(R.string.pull_up_load_more));
        footerView.setReleaseLabel(getString(R.string.release_load_more));
        footerView.setRefreshingLabel(getString(R.string.loading_more));
    }

    private void intiListener() {
        eventList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull goes through a fresh token request before the data request.
                initData();
            }
        });

    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void requestTokenResult(boolean isSuccess, String token) {
        // A failed token request never reaches the network call; it goes straight to the error
        // display.
        if (isSuccess) {
            requestEventData(token);
        } else {
            remindUserAboutNetwork();
        }
    }

    private void requestEventData(String token) {
        String url = WRKServiceMgr.getReaderServiceURL(this) + (isMineActivity ? "/api/mine/activities" : "/api/activities");
        // The first load and any pull from the start ask for page 1; otherwise the index advances,
        // e.g. after page 2 a pull from the end asks for pg=3.
        if (mAdapter == null) {
            mPageIndex = 1;
        } else if (eventList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            mPageIndex = 1;
        } else {
            mPageIndex++;
        }
        // Sent parameters: pg, ps (always 10), and for the general list org_code plus region_code
        // when the region is non-empty.
        TreeMap<String, String> urlParams = new TreeMap<>();
        urlParams.put("pg", "" + mPageIndex);
        urlParams.put("ps", "" + PAGE_SIZE);
        if(!isMineActivity){
            String orgCode = WRKServiceMgr.getUserInfoDetail(this, "orgCode");
            urlParams.put("org_code", orgCode);
            String regionCode = WRKServiceMgr.getUserRegionCode(this);
            if (!TextUtils.isEmpty(regionCode)) {
                urlParams.put("region_code", regionCode);
            }
        }

        TreeMap<String, String> headerParams = new TreeMap<>();
        headerParams.put("IXNEREN_TOKEN", token);
        // When the last response was the final page (pg equals page_count) and the index equals
        // that count, no request is made and only the pull indicator is stopped; e.g. page_count
        // 3, pg 3, index 3.
        if (mEventModel != null && mEventModel.getPage_count() == mEventModel.getPg() && mPageIndex == mEventModel.getPage_count()) {
            eventList.onRefreshComplete();
        } else {
            // Label 0 is passed back unchanged to onRequestFinish or onRequestError.
            NetUtil.getDataFromNetWithLabel(url, urlParams, headerParams, this, 0);
        }

    }

    private void remindUserAboutNetwork() {
        emptyDesc.setText(R.string.app_network_worng);
        // 已经有数据，网络异常显示数据并提示
        if (mAdapter != null && mAdapter.getActivities() != null && mAdapter.getActivities().size() != 0) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            // 没有数据
            emptyView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFinish(String json, int label) {
        loadingView.setVisibility(View.GONE);
        // A response that parses to null is handled as a page with no activities.
        mEventModel = JsonUtil.json2Bean(json, EventModel.class);
        List<EventModel.ActivitiesBean> activities = null;
        if (mEventModel != null) {
            activities = mEventModel.getActivities();
        }
        if (mAdapter == null) {
            // checkDatas returns true on every path, so an adapter is always created here; it only
            // toggles the empty and loading views.
            if (!checkDatas(activities)) {
                return;
            }
            // The adapter keeps this list object itself, which later pages are added to.
            mAdapter = new EventAdapter(activities != null ? activities : new ArrayList<EventModel.ActivitiesBean>());
            eventList.setAdapter(mAdapter);
            eventList.onRefreshComplete();
        } else {
            // The indicator is stopped here only when the received page is not the last one.
            if (mEventModel != null && mEventModel.getPage_count() != mEventModel.getPg()) {
                eventList.onRefreshComplete();
            }
            // The adapter holds the very list from the first response (an empty one if it had none),
            // so later pages are appended to that list in place.
            if (activities != null) {
                mAdapter.getActivities().addAll(activities);
            }
            mAdapter.notifyDataSetChanged();

        }
        // When the received page is one before the last (page_count 3, pg 2), the label shown
        // during the next pull becomes "no more data"; otherwise it reads "loading more".
        if (mEventModel != null && mEventModel.getPage_count() - 1 == mEventModel.getPg()) {
            footerView.setRefreshingLabel("没有更多数据");
        } else {
            footerView.setRefreshingLabel("正在加载更多...");
        }
        // On the final page pulling is turned off entirely, so no further load-more requests are
        // made.
        if (mEventModel != null && mEventModel.getPage_count() == mEventModel.getPg()) {
            eventList.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            eventList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    @Override
    public void onRequestError(String error, int label) {
        // The pull indicator is stopped before the failure is reported. A failed load-more leaves
        // the page index where it was, so the next pull asks for the same page again.
        if (mAdapter != null) {
            mPageIndex--;
        }
        eventList.onRefreshComplete();
        remindUserAboutNetwork();
    }

    /**
     * Shows the empty view for a null or empty list and hides the loading overlay in both cases.
     */
    private boolean checkDatas(List<EventModel.ActivitiesBean> activities) {
        if (activities == null || activities.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
        return true;
    }


    /**
     * Binds each event to a card row; the list it holds is shared with onRequestFinish, which
     * appends to it through getActivities.
     */
    private class EventAdapter extends BaseAdapter {
        private List<EventModel.ActivitiesBean> datas;

        public EventAdapter(List<EventModel.ActivitiesBean> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder stored as the view's tag; margins, texts and
         * listeners are reset on each bind because a recycled row still carries the last item's
         * state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.event_item_view, null);
                viewholder = new ViewHolder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            //set margin to item
            int type = WRKServiceMgr.getDeviceType(parent.getContext());
            final int lf = (int) WRKEventListActivity.this.getResources().getDimension(R.dimen.x15_dp);
            final int tb = (int) WRKEventListActivity.this.getResources().getDimension(R.dimen.x5_dp);
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The item layout's root must be a LinearLayout whose first child is a CardView, or
            // these casts fail.
            CardView cardView = (CardView) ((LinearLayout) convertView).getChildAt(0);
            // The pad type gets side margins and a radius of 20. Other types span the full width.
            if (type == WRKCommon.PAD_TYPE) {
                params.setMargins(lf, tb, lf, tb);
                cardView.setRadius(20);
            } else {
                params.setMargins(0, tb, 0, tb);
            }
            cardView.setLayoutParams(params);
            cardView.requestLayout();

            final EventModel.ActivitiesBean activity = datas.get(position);
            // The logo is scaled FIT_XY, and the event_default image is shown if loading fails.
            x.image().bind(viewholder.ivEvent, activity.getLink().getMobile_logo(), new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.event_default).build());
            viewholder.tvEventDesc.setText(activity.getTitle());
            setReadCount(viewholder, activity);
            String endTime = activity.getTime().getEnd_time();
            // The end time is parsed with the pattern "yyyy-MM-dd HH:mm" and compared with the
            // current time by getAroundTime.
            Date endDate = WRKTaskTimeUtil.formatDateString("yyyy-MM-dd HH:mm", endTime);
            String restTime = WRKTaskTimeUtil.getAroundTime(new Date(), endDate);
            // A result of "end" shows "closed" on a grey #e2e2e2 badge; any other result shows "N
            // left!" on #fbba00, except "out", which shows "closes at <end time>!" instead.
            viewholder.eventTimeState.setText(restTime.equals("end") ? "已截稿" : "还有" + restTime + "!");
            if(restTime.equals("out")){
                viewholder.eventTimeState.setText("到" + endTime + "截稿！");
            }
            viewholder.eventTimeState.setBackgroundColor(restTime.equals("end") ? Color.parseColor("#e2e2e2") : Color.parseColor("#fbba00"));
            viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSingleLogin is called on a worker thread; the detail screen is started
                    // back on the UI thread with the login URL as the intent action and the mobile
                    // link as the "rooturl" extra.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            final String mobileLink = activity.getLink().getMobile_link();
                            final String loginUrl = WRKServiceMgr.getSingleLogin(WRKEventListActivity.this,mobileLink);
                            WRKEventListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(WRKEventListActivity.this,WRKEventDetailActivity.class);
                                    intent.setAction(loginUrl);
                                    intent.putExtra("rooturl",mobileLink);
                                    WRKEventListActivity.this.startActivity(intent);
                                }
                            });
                        }
                    }.start();
                }
            });
            return convertView;
        }

        /**
         * One new thread per bind fetches the view count; a successful response body is shown as
         * the count text, and an error sets "0" without changing visibility.
         */
        private void setReadCount(final ViewHolder viewholder, final EventModel.ActivitiesBean activity) {
            /**
             * 再派遣个线程 异步获取浏览数据
             * 更新浏览数量
             * */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String token = WRKServiceMgr.getToken(viewholder.itemView.getContext());
                    // The count comes from the track-center service at
                    // /api/statistics/activity/{id}/pv, sent with the same token header as the
                    // list request.
                    String url = WRKServiceMgr.getTrackCenterURL(viewholder.itemView.getContext()) + "/api/statistics/activity/" + activity.getId() + "/pv";
                    TreeMap<String, String> headerParam = new TreeMap<>();
                    headerParam.put("IXNEREN_TOKEN", token);
                    NetUtil.requestData(url, null, headerParam, new JsonRequestCallback() {
                        @Override
                        public void onRequestFinish(String json) {
                            viewholder.tvReadCount.setVisibility(View.VISIBLE);
                            viewholder.tvReadCount.setText(json);
                        }

                        @Override
                        public void onRequestError() {
                            viewholder.tvReadCount.setText("0");
                        }
                    });
                }
            }).start();
        }

        /**
         * Returns the live list, not a copy, which is how later pages reach the adapter.
         */
        public List<EventModel.ActivitiesBean> getActivities() {
            return datas;
        }
    }

    /**
     * Caches the row's four child views and its root, which is the view that takes the row's click
     * listener.
     */
    static class ViewHolder {
        ImageView ivEvent;
        TextView tvEventDesc;
        TextView tvReadCount;
        TextView eventTimeState;
        View itemView;

        ViewHolder(View view) {
            ivEvent = (ImageView) view.findViewById(R.id.iv_event);
            tvEventDesc = (TextView) view.findViewById(R.id.tv_event_desc);
            tvReadCount = (TextView) view.findViewById(R.id.tv_read_count);
            eventTimeState = (TextView) view.findViewById(R.id.event_time_state);
            itemView = view;
        }
    }
}
