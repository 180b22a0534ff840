/*
 * Runs one paper of questions in one of two modes, chosen by the launching intent: with a
 * resource_id extra it is a random self-test, and otherwise it works on the task named by task_id.
 * onCreate binds the views, initView shows the loading state, and initData resets the collections
 * and asks for a token. requestTokenResult then starts the loads: three requests in task mode,
 * which onRequestFinish collects until all three have arrived, or a single labeled request in test
 * mode. createQuestions turns the models into pager fragments. The next button stores each
 * completed page's answer in the questions or supplements set, and after the last page it submits
 * the paper; a successful submit opens the result screen.
 */
package com.ixneren.wrstudent.task;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixneren.wreaderkit.task.TaskModel;
import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.task.student.QuestionStem;
import com.ixneren.wreaderkit.wrkcontrols.WRKNoScrollViewPager;
import com.ixneren.wreaderkit.wrkcontrols.WRKProblemTabPageIndicator;
import com.ixneren.wreaderkit.wrkupload.TokenRequestCallback;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.JsonCallBackWithLabel;
import com.ixneren.wreaderkit.wrkutils.JsonRequestCallback;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wreaderkit.wrkutils.NetUtil;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.task.questions.BaseFragment;
import com.ixneren.wrstudent.task.questions.QuestionViewFactory;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;

public class WRSOperateTaskActivity extends AppCompatActivity implements JsonRequestCallback, TokenRequestCallback {
    private static final String OWNER = "owner";//根据返回json字符串中是否有这几个字符串，判断返回的数据是哪种类型的数据
    private static final String SUPPLEMENTS = "supplements";
    private static final String OBJECTIVES = "objectives";
    private static final String SUBJECTIVES = "subjectives";

    /**
     * Index 0 is the label for the last page, index 1 is the label for every other page, and index
     * 2 is the toast shown when the current page is unfinished.
     */
    private static final String[] INFO = new String[]{"提交", "下一题", "同学，此问题还未答完哦!"};

    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.title_text)
    TextView titleText;
    @Bind(R.id.indicator)
    WRKProblemTabPageIndicator mIndicator;
    @Bind(R.id.pager)
    WRKNoScrollViewPager mPager;
    @Bind(R.id.empty_view)
    LinearLayout emptyView;
    @Bind(R.id.activity_root)
    LinearLayout mRoot;
    @Bind(R.id.empty_desc)
    TextView emptyDesc;
    @Bind(R.id.loading_view)
    RelativeLayout loadingView;
    @Bind(R.id.next)
    Button next;

    private String mTaskID;
    private String mResourceId;
    /**
     * Stays true unless task mode finds an existing exam (exam_id other than -1). It selects the
     * JSON exclusion strategy and whether the upload uses POST or PUT.
     */
    private boolean isFirstTest = true;
    private View mStatusBarView;
    /**
     * Holds the raw task-mode responses in arrival order. That order is not fixed, so
     * onRequestFinish works out each response's type from its keys.
     */
    private List<String> mNetInfos;
    private WRKProblemAdapter mAdapter;
    private List<BaseFragment> fragments;
    private TaskModel.TasksBean mTasksBean;
    private LTestModel mLTestModel;
    private QuestionModel mQuestionModel;
    /**
     * Sets keyed by the beans' equals and hashCode, so answering a page again replaces its earlier
     * answer instead of adding a second one.
     */
    private Set<LTestModel.QuestionsBean> questions;
    private Set<LTestModel.SupplementsBean> supplements;
    /**
     * Set by createQuestions to the number of fragments and stays 0 until question data arrives;
     * onPageSelected and onClick compare page positions against it.
     */
    private int mTotalQuestion = 0;
    private boolean isTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrsoperate_task);
        ButterKnife.bind(this);
        Intent it = getIntent();
        mTaskID = it.getStringExtra("task_id");
        mResourceId = it.getStringExtra("resource_id");
        // Mode depends only on whether resource_id is present; in test mode task_id may be null.
        isTest = mResourceId != null;

        init();
    }

    /**
     * initView must run first so the loading view is visible before the token request, whose
     * callbacks may hide it again.
     */
    private void init() {
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Gives the last page the submit label, e.g. with 5 questions position 4 shows
                // INFO[0] and positions 0 to 3 show INFO[1].
                if (position == mTotalQuestion - 1) {
                    next.setText(INFO[0]);
                } else {
                    next.setText(INFO[1]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView() {
        // Creates the status bar view once and inserts it at index 0 only if it is not already
        // there, so calling initView again does not add a duplicate.
        if (mStatusBarView == null) {
            mStatusBarView = SystemUiUtil.createStatusBarView(this);
        }
        if (mRoot.getChildAt(0) != mStatusBarView) {
            mRoot.addView(mStatusBarView, 0);
        }
        // The result of setStatusBarMode picks plain white or a fallback colour, but on API 23 and
        // up the next block overrides it with R.color.white.
        boolean result = SystemUiUtil.setStatusBarMode(this, true);
        mStatusBarView.setBackgroundColor(
                result ?
                        getResources().getColor(android.R.color.white) :
                        getResources().getColor(R.color.status_bar_white_color));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // android 6.0及以上单独设置状态栏颜色
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        titleText.setText(isTest ? "测一测" : "比一比");
        mIndicator.setPattern(1);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void initData() {
        if (isTest) {
            mLTestModel = new LTestModel();
            // Test mode starts from an empty answer model; task mode instead receives mLTestModel
            // from the answer response.
            mLTestModel.setQuestions(new ArrayList<>());
        }
        mNetInfos = new ArrayList<>();
        fragments = new ArrayList<>();
        questions = new HashSet<>();
        supplements = new HashSet<>();

        // Passes this activity as the callback, so the flow continues in requestTokenResult.
        WRKServiceMgr.requestTokenWithCallback(WRSOperateTaskActivity.this, this);
    }

    @OnClick({R.id.next, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (isTest) {
                    showRemindDialog("退出后本套试题不会保存，确定退出测一测吗？");
                } else {
                    // In task mode, back saves the answers with state "Save" and closes at once
                    // without waiting for the upload result.
                    submitExamResult(false);
                    finish();
                }
                break;
            case R.id.next:
                // mAdapter stays null until createQuestions runs, so taps on next before the
                // questions load do nothing.
                if (mAdapter != null) {
                    BaseFragment fragment = fragments.get(mPager.getCurrentItem());
                    if (fragment.isCompleted()) {

                        if (fragment.isQuestion()) {
                            LTestModel.QuestionsBean obj = (LTestModel.QuestionsBean) fragment.submitAnswer();
                            // Removing first matters because HashSet.add keeps the existing equal
                            // element, so without the remove the new answer object would be
                            // discarded.
                            if (questions.contains(obj)) {
                                questions.remove(obj);//移除之前已经存在的这个答案
                            }
                            questions.add(obj);
                        } else {
                            LTestModel.SupplementsBean obj = (LTestModel.SupplementsBean) fragment.submitAnswer();
                            if (supplements.contains(obj)) {
                                supplements.remove(obj);
                            }
                            supplements.add(obj);
                        }
                        // Moves on from the indicator's page; e.g. on page 2 of 5, curItem becomes
                        // 3, while on page 4 it becomes 5, which equals mTotalQuestion and
                        // triggers the submit.
                        int curItem = mIndicator.getCurrentPage() + 1;
                        if (curItem < mTotalQuestion) {
                            mIndicator.setCurrentItem(curItem);
                        } else {
                            if (isTest) {
                                submitRandomExamResult();
                            } else {
                                submitExamResult(true);
                            }
                        }
                    } else {
                        Toast.makeText(WRSOperateTaskActivity.this, INFO[2], Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void showRemindDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancelling turned off, only the two buttons can close the dialog.
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        View view = LayoutInflater.from(WRSOperateTaskActivity.this).inflate(R.layout.remind_dialog, null);
        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        TextView dialog_cancle = (TextView) view.findViewById(R.id.dialog_cancle);
        TextView dialog_sure = (TextView) view.findViewById(R.id.dialog_sure);
        dialog_content.setText(msg);
        dialog_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Confirming leaves without submitting, so the test answers are discarded.
                dialog.dismiss();
                finish();
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    private void submitRandomExamResult() {
        if (mLTestModel != null) {
            // mQuestionModel is set here because test mode builds its pages only after
            // isQuestionMissing has found the question model.
            mLTestModel.setPaper_id(mQuestionModel.getPaper_id());
            // Only the question answers go into the test payload; supplements are not set on the
            // model in this path.
            mLTestModel.setQuestions(new ArrayList<>(questions));

            JsonUtil.SetterExclusionStrategy examExclusion = new JsonUtil.SetterExclusionStrategy(QuestionStem.RANDOM_EXAM);
            String jsonStr = JsonUtil.bean2Json(mLTestModel, examExclusion);
            System.out.println(jsonStr);

            String submitUrl = WRKServiceMgr.getTeachingServiceURL(this) + "/api/random_exam";
            // Both flags are true, so the upload uses POST and a successful result opens the
            // result screen.
            submitResultToServer(submitUrl, jsonStr, true, true);
        }
    }

    private void submitExamResult(final boolean isSubmit) {
        if (mLTestModel != null) {
            // The timestamp uses a two-digit year with a 24-hour time, in the same format as the
            // start time set in onRequestFinish.
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            mLTestModel.setEnd_time(sdf.format(new Date()));

            LTestModel.OwnerBean owner = new LTestModel.OwnerBean();
            owner.setUser_id(WRKServiceMgr.getUserInfoDetail(this, "identifier"));
            owner.setUser_name(WRKServiceMgr.getUserInfoDetail(this, "name"));

            LTestModel.OwnerBean.TeacherBean teacherBean = new LTestModel.OwnerBean.TeacherBean();
            // mTasksBean is null in test mode, which leaves resource_id and the teacher fields
            // unset. Only the first resource of the task is used.
            if (mTasksBean != null) {
                mLTestModel.setResource_id(mTasksBean.getResources().get(0).getResource_id());
                teacherBean.setTeacher_identifier(mTasksBean.getOwner().getTeacher().getTeacher_identifier());
                teacherBean.setTeacher_name(mTasksBean.getOwner().getTeacher().getTeacher_name());
            }
            owner.setTeacher(teacherBean);

            LTestModel.OwnerBean.ClassRoomBean classRoomBean = new LTestModel.OwnerBean.ClassRoomBean();
            // The stored classes value is parsed as a JSON object. A malformed value is logged and
            // leaves the class fields unset, and isNull also skips keys that are absent or JSON
            // null.
            String classes = WRKServiceMgr.getUserInfoDetail(this, "classes");
            try {
                JSONObject jo = new JSONObject(classes);
                if (!jo.isNull("code")) {
                    classRoomBean.setClass_code(jo.get("code").toString());
                }
                if (!jo.isNull("name")) {
                    classRoomBean.setClass_name(jo.get("name").toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            owner.setClass_room(classRoomBean);

            mLTestModel.setOwner(owner);
            mLTestModel.setQuestions(new ArrayList<>(questions));
            mLTestModel.setSupplements(new ArrayList<>(supplements));
            // A final submit is marked "Commit"; exits through back are marked "Save".
            mLTestModel.setState(isSubmit ? "Commit" : "Save");

            JsonUtil.SetterExclusionStrategy exclusion = isFirstTest ? new JsonUtil.SetterExclusionStrategy(QuestionStem.FIRST_SUBMIT) :
                    new JsonUtil.SetterExclusionStrategy(QuestionStem.SECOND_SUBMIT);

            String jsonStr = JsonUtil.bean2Json(mLTestModel, exclusion);
            // Strips the review_id of any supplement whose review_id matches the delete marker
            // before upload.
            String submitJson = formatToServerJson(jsonStr);

            String submitUrl = WRKServiceMgr.getTeachingServiceURL(this) + "/api/exam";
            // isFirstTest picks POST for a new exam and PUT for an exam that already exists.
            submitResultToServer(submitUrl, submitJson, isSubmit, isFirstTest);
        }
    }

    private void submitResultToServer(final String submitUrl, final String submitJson, final boolean isSubmit, final boolean isFirstTest) {
        // The token lookup and the upload run on a new thread started for each submit.
        new Thread() {

            @Override
            public void run() {
                super.run();
                String token = WRKServiceMgr.getToken(WRSOperateTaskActivity.this);
                TreeMap<String, String> headers = new TreeMap<>();
                headers.put("IXNEREN_TOKEN", token);
                headers.put("Content-Type", "application/json");
                TreeMap<String, String> params = new TreeMap<>();
                // The whole JSON payload travels as the single DATA parameter.
                params.put("DATA", submitJson);
                NetUtil.submitData(submitUrl, headers, params, isFirstTest ? HttpMethod.POST : HttpMethod.PUT, new NetUtil.SubmitAnswerCallBack() {
                    @Override
                    public void onSubmitFinish(boolean isSuccess, String result, int label) {
                        // 当提交成功后才进行页面跳转
                        if (isSuccess && isSubmit) {
                            Intent it = new Intent(WRSOperateTaskActivity.this, WRSExamResultActivity.class);
                            it.putExtra("task_id", mTaskID);
                            it.putExtra("paper_id", mLTestModel.getPaper_id());
                            startActivity(it);
                            finish();
                            Toast.makeText(getApplicationContext(), "试题提交成功！", Toast.LENGTH_SHORT).show();
                        }
                        if (!isSuccess && isSubmit) {
                            Toast.makeText(getApplicationContext(), "试题提交失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 0);
            }
        }.start();
    }

    // 遍历补充题，review_id的值为-1时将其删除
    private String formatToServerJson(String json) {
        // If the JSON does not parse, or a supplement lacks an integer review_id, the exception is
        // caught before json is reassigned, so the input is returned unchanged.
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull(SUPPLEMENTS)) {
                JSONArray array = object.getJSONArray(SUPPLEMENTS);
                JSONObject child = null;
                for (int i = 0; i < array.length(); i++) {
                    child = array.getJSONObject(i);
                    // For example, two supplements with review_ids 7 and the delete value come out
                    // as one with review_id 7 and one with no review_id key.
                    if (child.getInt("review_id") == QuestionStem.DELETE_VALUE) {
                        child.remove("review_id");
                    }
                }
            }
            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // 获取token后请求数据
    @Override
    public void requestTokenResult(boolean isSuccess, String token) {
        // A failed token request shows the network error view instead of loading anything.
        if (isSuccess) {
            TreeMap<String, String> headerParams = new TreeMap<>();
            headerParams.put("IXNEREN_TOKEN", token);
            if (!isTest) { // 处理比一比数据获取
                // Without a task_id, no request is sent.
                if (mTaskID != null) {
                    String userId = WRKServiceMgr.getUserInfoDetail(WRSOperateTaskActivity.this, "identifier");
                    String teacherUrl = WRKServiceMgr.getTeachingServiceURL(this);

                    //获取作业详情
                    String taskUrl = teacherUrl + "/api/student/" + userId + "/task/" + mTaskID;
                    // All three requests report to this activity's onRequestFinish, which waits
                    // for three responses in any order.
                    NetUtil.requestData(taskUrl, null, headerParams, this);

                    //1.请求答案数据
                    String answerUrl = teacherUrl + "/api/task/" + mTaskID + "/student/" + userId + "/answer";
                    NetUtil.requestData(answerUrl, null, headerParams, this);
                    //2.请求问题数据
                    String testUrl = teacherUrl + "/api/task/" + mTaskID + "/questions";
                    NetUtil.requestData(testUrl, null, headerParams, this);
                }
            } else { // 处理测一测数据获取
                //请求问题数据
                String teacherUrl = WRKServiceMgr.getTeachingServiceURL(this);
                final String testUrl = teacherUrl + "/api/random_exam/" + mResourceId;
                // Test mode uses a separate labeled callback, so its single response never goes to
                // the three-response counter in onRequestFinish.
                NetUtil.getDataFromNetWithLabel(testUrl, null, headerParams, new JsonCallBackWithLabel() {
                    @Override
                    public void onRequestFinish(String json, int label) {
                        mQuestionModel = JsonUtil.json2Bean(json, QuestionModel.class);
                        // isQuestionMissing returns true when there is nothing to show, after it
                        // has already switched to the empty view.
                        if (!isQuestionMissing()) {
                            // Builds the pages only when the question model has questions;
                            // otherwise isQuestionMissing has already shown the empty view.
                            createQuestions();
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onRequestError(String theThrowable, int label) {
                        // Uses the same error view that the task-mode requests use.
                        WRSOperateTaskActivity.this.onRequestError();
                    }
                }, 0);
            }
        } else {
            emptyDesc.setText("网络出现问题了，呜~");
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestFinish(String json) {
        mNetInfos.add(json);
        // Processing starts only when the third response is added; earlier calls just store their
        // response.
        if (mNetInfos != null && mNetInfos.size() == 3) {
            Gson gson = new Gson();
            for (int i = 0; i < mNetInfos.size(); i++) {
                try {
                    JSONObject jo = new JSONObject(mNetInfos.get(i));
                    // A response with owner is the task detail. One with task_id, or without all
                    // of supplements, objectives and subjectives, is the answer record. Anything
                    // else is the question model. Because && binds tighter than ||, a response
                    // holding both task_id and objectives is parsed as LTestModel.
                    if (!jo.isNull(OWNER)) {
                        mTasksBean = gson.fromJson(mNetInfos.get(i), TaskModel.TasksBean.class);
                    } else if (jo.isNull(SUPPLEMENTS) && jo.isNull(OBJECTIVES) && jo.isNull(SUBJECTIVES) || !jo.isNull("task_id")) {
                        mLTestModel = gson.fromJson(mNetInfos.get(i), LTestModel.class);
                    } else {
                        mQuestionModel = gson.fromJson(mNetInfos.get(i), QuestionModel.class);
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is skipped, and its model stays null.
                    e.printStackTrace();
                }
            }

            if (!isQuestionMissing()) {
                if (mTasksBean != null && mLTestModel != null && mQuestionModel != null) {
                    // An exam_id of -1 means no exam was saved before, so the first submit uses
                    // FIRST_SUBMIT and POST; otherwise SECOND_SUBMIT and PUT.
                    isFirstTest = mLTestModel.getExam_id() == -1;
                    createQuestions();
                } else {
                    // A response that did not parse leaves its model null: the error view shows.
                    onRequestError();
                    return;
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                // The start time is set only in task mode, after the pages have been built.
                mLTestModel.setStart_time(sdf.format(new Date()));

                loadingView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isQuestionMissing() {
        // Treats both a missing model and a question count of 0 as empty. It hides the loading
        // view and shows the empty view itself, so callers only need to check the return value.
        if (mQuestionModel == null || mQuestionModel.getQuestionTotalCount() == 0) {
            Toast.makeText(getApplicationContext(), "未获取到试题信息", Toast.LENGTH_LONG).show();
            loadingView.setVisibility(View.GONE);
            emptyDesc.setText("未获取到试题信息!");
            emptyView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    private void createQuestions() {
        // The fragments are built from the question model and the answer model; in test mode the
        // answer model is the empty one created in initData.
        fragments = QuestionViewFactory.productQuestions(this, mQuestionModel, mLTestModel, 1);

        mTotalQuestion = fragments.size();
        mAdapter = new WRKProblemAdapter(getSupportFragmentManager(), fragments);

        // A one-page paper gets the submit label here, because onPageSelected does not fire for
        // the page that is first shown.
        if (mAdapter.getCount() == 1) {
            next.setText(INFO[0]);
        }
        // Opens on the first page whose isHadTest is false, falling back to the last page. E.g.
        // flags [true, true, false, true] give index 2, and [true, true] give index 1.
        int index = 0;
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.get(i);
            if (!fragment.isHadTest()) {
                index = i;
                break;
            }
            index = i;
        }

        mPager.setAdapter(mAdapter);
        // The indicator is tied to the pager and starts at the chosen page, so
        // mIndicator.getCurrentPage matches mPager.getCurrentItem in onClick.
        mIndicator.setViewPager(mPager, index);
    }

    @Override
    public void onRequestError() {
        // The same error display is used for a failed token request, a failed test request and
        // unparsed task responses.
        emptyDesc.setText("网络出现问题了，呜~");
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter holds the same list object as fragments, so onClick can look up
     * fragments.get(mPager.getCurrentItem()) with the pager's position.
     */
    class WRKProblemAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> questions = null;

        WRKProblemAdapter(FragmentManager fm, List<BaseFragment> questions) {
            super(fm);
            this.questions = questions;
        }

        @Override
        public BaseFragment getItem(int position) {
            return questions.get(position);
        }

        @Override
        public int getCount() {
            return questions.size();
        }
    }

    // 返回tab指示器对象
    public WRKProblemTabPageIndicator getIndicator() {
        return mIndicator;
    }

    @Override
    public void onBackPressed() {
        // Unlike the back button, the back key never asks for confirmation. It saves with "Save"
        // in task mode and discards the paper in test mode.
        if (!isTest) {
            submitExamResult(false);
        }
        finish();
    }
}
