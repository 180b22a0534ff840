/*
 * Hosts the student home screen, where the bottom tabs in tabsContainer switch three fragments in
 * tab_content; each tab is a LinearLayout holding an icon, then a label. onCreate binds the views
 * and calls init, which builds the fragment list, tags and labels the tabs, and selects tab 0.
 * Clicks then go through onClick to setSelectTab. onActivityResult flags a return from reading,
 * rebroadcasts scan results locally, or hands image, photo, crop and reading results to the third
 * tab's fragment.
 */
package com.ixneren.wrstudent.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixneren.wreaderkit.home.WRKHomeActivity;
import com.ixneren.wreaderkit.main.WRKApplication;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.main.fragment.DiscoverTabFragment;
import com.ixneren.wrstudent.main.fragment.MainTabFragment;

import java.util.ArrayList;

/**
 * 校园版本的首页
 *
 */
public class WRSMainActivity extends WRKHomeActivity  implements View.OnClickListener {

    /**
     * A result with this request code makes the next onResume switch to tab 1.
     */
    private static final int OPEN_READ_REQUEST_CODE = 1;
    /**
     * The arrays below are indexed by tab position and must match the order of children in
     * tabsContainer and of mTabFragments. mTags gives the fragment transaction tags; mTabLabels
     * gives the visible labels.
     */
    @DrawableRes
    private int[] mImageSmall = new int[]{R.mipmap.footer_shujia_small, R.mipmap.footer_task_small, R.mipmap.footer_mine_small};
    @DrawableRes
    private int[] mImageBig = new int[]{R.mipmap.footer_shujia_big, R.mipmap.footer_task_big, R.mipmap.footer_mine_big};
    private String[] mTabLabels = new String[]{"首页", "发现", "我的"};
    private String[] mTags = new String[]{"书架", "file://" + WRKFileUtil.getH5Path() + "/app/index.html#/bookstore",
            "file://" + WRKFileUtil.getH5Path() + "/app/index.html#/personal"};
    /**
     * Filled once in initFragments with one fragment per tab; the same instances are reused on
     * every switch.
     */
    private ArrayList<Fragment> mTabFragments;
    @Bind(R.id.tabs_container)
    LinearLayout tabsContainer;

    /**
     * -1 means no tab is selected yet, so the first setSelectTab finds no previous tab, because
     * getChildAt returns null for an index outside the container.
     */
    private int currentSelectTab = -1;

    /**
     * Pixel sizes read from dimension resources and truncated to int in init; the selected tab's
     * icon is bigIconSize square, the others smallIconSize.
     */
    private int bigIconSize;
    private int smallIconSize;
    /**
     * Set by onActivityResult and consumed by onResume; Android delivers the result before
     * resuming the activity, so the flag is seen on that same return.
     */
    private boolean isBookShelfBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrsmain);
        // Must follow setContentView so that tabs_container exists when the field is bound.
        ButterKnife.bind(this);
        WRKApplication application = (WRKApplication) getApplication();
        application.addActivity(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isBookShelfBack)
        {
            setSelectTab(1);
            isBookShelfBack = false;
        }
    }

    private void init() {
        // getDimension yields pixels as a float, so 52.5 px becomes 52.
        bigIconSize = (int) getResources().getDimension(R.dimen.x35_dp);
        smallIconSize = (int) getResources().getDimension(R.dimen.x25_dp);
        //构建底下三个标签页的Fragment集合
        initFragments();
        //初始化数据
        initView();
        // Runs last because it indexes mTabFragments and reads the views set up just above.
        setSelectTab(0);
    }

    private void initFragments() {
        mTabFragments = new ArrayList<>();
        mTabFragments.add(new MainTabFragment());
        mTabFragments.add(new DiscoverTabFragment());
        mTabFragments.add(new WRSWebFragment());
    }

    /**
     * 初始化布局信息
     */
    private void initView() {
        int childCount = tabsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child is cast to a LinearLayout with an ImageView at 0 and a TextView at 1; the
            // tag stores its index for onClick.
            LinearLayout tab = (LinearLayout) tabsContainer.getChildAt(i);
            if (tab != null) {
                tab.setTag(i);
                tab.setOnClickListener(this);
                ImageView tabIcon = (ImageView) tab.getChildAt(0);
                TextView tabLabel = (TextView) tab.getChildAt(1);
                // Every tab starts with the small icon; setSelectTab(0) right after enlarges the
                // first.
                tabIcon.setImageResource(mImageSmall[i]);
                tabLabel.setText(mTabLabels[i]);
            }
        }
    }

    private void setSelectTab(int selectPosition) {
        // Reselecting the current tab changes nothing, so its fragment is not replaced again.
        if (currentSelectTab != selectPosition) {
            LinearLayout tab = (LinearLayout) tabsContainer.getChildAt(selectPosition);
            if (tab != null) {
                ImageView tabIcon = (ImageView) tab.getChildAt(0);
                TextView tabText = (TextView) tab.getChildAt(1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bigIconSize, bigIconSize);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                tabIcon.setLayoutParams(params);
                tabIcon.requestLayout();
                tabIcon.setImageResource(mImageBig[selectPosition]);
                tabText.setTextColor(getResources().getColor(R.color.app_green));
            }

            // Example: moving from tab 0 to tab 2 enlarges tab 2 and colors its label green, then
            // shrinks tab 0 back to its small icon and default color.
            LinearLayout lastSelectedTab = (LinearLayout) tabsContainer.getChildAt(currentSelectTab);
            if (lastSelectedTab != null) {
                ImageView tabIcon = (ImageView) lastSelectedTab.getChildAt(0);
                TextView tabText = (TextView) lastSelectedTab.getChildAt(1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(smallIconSize, smallIconSize);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                tabIcon.setLayoutParams(params);
                tabIcon.requestLayout();
                tabIcon.setImageResource(mImageSmall[currentSelectTab]);
                tabText.setTextColor(getResources().getColor(R.color.tab_default_color));
            }

            // Replaces whatever is in tab_content with the fragment at this position, tagged with
            // mTags at the same index, so one tab fragment is attached at a time.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab_content, mTabFragments.get(selectPosition), mTags[selectPosition])
                    .commit();
        }
        currentSelectTab = selectPosition;
    }

    @Override
    public void onClick(View v) {
        // The tag was set to the tab's index in initView, so this unboxes 0, 1 or 2.
        int selectPosition = (Integer) v.getTag();
        setSelectTab(selectPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled results are ignored; so are results without data, but for the photo (12), which the camera
        // writes to the file it was given and often returns without data.
        if (resultCode == RESULT_OK && (resultData != null || requestCode == WRKCommon.CAMERA_REQUEST_CODE)){
            switch (requestCode)
            {
                case OPEN_READ_REQUEST_CODE:// 跳转到阅读页返回后刷新一下数据
                    isBookShelfBack = true;
                    break;
                case WRKCommon.REQ_SCAN:// 扫码结果通过广播转发出去
                    Intent intent = new Intent();
                    // The scan code, the JS callback name and its parameter are copied unchanged
                    // under the same keys onto a broadcast with action broadcast_receiver_scan;
                    // being local, it reaches only receivers registered with LocalBroadcastManager
                    // in this process.
                    String value = resultData.getStringExtra("SCANCODE");
                    String jsFunction = resultData.getStringExtra("JS_FUNC");
                    String callBackParam = resultData.getStringExtra("JS_PARAM");

                    intent.putExtra("SCANCODE", value);
                    intent.putExtra("JS_FUNC", jsFunction);
                    intent.putExtra("JS_PARAM", callBackParam);
                    intent.setAction("broadcast_receiver_scan");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
                case WRKCommon.ALBUM_REQUEST_CODE:// the personal tab's image, photo, crop and reading results go to its WRKWebCore
                case WRKCommon.CAMERA_REQUEST_CODE:
                case WRKCommon.CROP_REQUEST_CODE:
                case WRKCommon.UPLOAD_READ_CODE:
                    // Index 2 is the WRSWebFragment built in initFragments; the result goes
                    // straight to it, and for the camera resultData may be null.
                    mTabFragments.get(2).onActivityResult(requestCode, resultCode, resultData);
                    break;
                // Any other request code is ignored.
                default:
                    break;
            }
        }
    }
}
