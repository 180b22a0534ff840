/*
 * Shows a student's score for a task or for a random-exam paper, loading the data over the network
 * once a token is available. onCreate reads the Intent: a "paper_id" other than -1 selects test
 * mode, otherwise "task_id" is used. The token callback sends labelled GET requests, and
 * onRequestFinish stores each response by its label. Once both the answer model and the question
 * model are set, it computes the right-answer percentage and fills two non-scrolling RecyclerViews
 * through WRSExamResultAdapter. A failed token or any request error hides the loading view and
 * shows the empty view.
 */
package com.ixneren.wrstudent.task;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixneren.wreaderkit.task.TaskModel;
import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.task.student.QuestionStem;
import com.ixneren.wreaderkit.wrkupload.TokenRequestCallback;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.JsonCallBackWithLabel;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wreaderkit.wrkutils.NetUtil;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wrstudent.R;

import java.util.List;
import java.util.TreeMap;

public class WRSExamResultActivity extends AppCompatActivity implements TokenRequestCallback, JsonCallBackWithLabel {

    /**
     * Labels tag each request so that onRequestFinish can tell the responses apart: 17 is the
     * score, 18 the answers and 19 the questions.
     */
    private static final int[] NET_LABEL = {17, 18, 19, 20};
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.title_text)
    TextView titleText;
    @Bind(R.id.exam_right_percent)
    TextView examRightPercent;
    @Bind(R.id.object_container)
    RecyclerView objectContainer;
    @Bind(R.id.supplement_container)
    RecyclerView supplementContainer;
    @Bind(R.id.finish)
    Button finish;
    @Bind(R.id.activity_root)
    LinearLayout mRoot;
    @Bind(R.id.empty_desc)
    TextView emptyDesc;
    @Bind(R.id.empty_view)
    LinearLayout emptyView;
    @Bind(R.id.loading_view)
    RelativeLayout loadingView;
    @Bind(R.id.top)
    CardView top;
    @Bind(R.id.bottom)
    CardView bottom;
    private View mStatusBarView;

    private String mTaskID;// 当前活动的 id

    private TaskModel mTaskModel;

    private int mPaperId; //如果非任务的测试的试卷id

    private boolean isTest = false;//测试还是任务

    /**
     * The extras are read before init because the token callback that init triggers depends on
     * mTaskID, mPaperId and isTest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrsexam_result);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        mTaskID = intent.getStringExtra("task_id");
        mPaperId = intent.getIntExtra("paper_id", -1);
        isTest = mPaperId != -1;
        init();
    }

    private void init() {
        initView();
        initData();
        initListener();
    }

    /**
     * The loading view stays visible until the results render or an error occurs. The empty view
     * starts hidden with its network-error text already set.
     */
    private void initView() {
        if (mStatusBarView == null) {
            mStatusBarView = SystemUiUtil.createStatusBarView(this);
        }

        if (mRoot.getChildAt(0) != mStatusBarView) {
            mRoot.addView(mStatusBarView, 0);
        }
        boolean result = SystemUiUtil.setStatusBarMode(this, true);
        mStatusBarView.setBackgroundColor(result ? getResources().getColor(android.R.color.white) : getResources
                ().getColor(R.color.status_bar_white_color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        titleText.setText("测评结果");
        loadingView.setVisibility(View.VISIBLE);
        emptyDesc.setText("网络异常了，呜~");
        emptyView.setVisibility(View.GONE);
    }

    private void initData() {
        // The request runs asynchronously; requestTokenResult receives the outcome and starts the
        // data requests.
        WRKServiceMgr.requestTokenWithCallback(this, this);
    }

    private void initListener() {
    }

    @OnClick({R.id.back, R.id.finish})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.finish:
                finish();
                break;
        }
    }

    /**
     * Task mode sends three requests: the score from the user center, and the student's answers
     * and the task's questions from the teaching service. Test mode sends only the answers (with
     * paper_id as a parameter) and the paper, so label 17 never arrives and mStarNum stays 0. In
     * task mode, a null task id returns before any request, so the loading view stays shown.
     */
    @Override
    public void requestTokenResult(boolean isSuccess, String token) {
        if (isSuccess) {
            TreeMap<String, String> headerParams = new TreeMap<>();
            headerParams.put("IXNEREN_TOKEN", token);
            String url;
            if (!isTest) {
                if (mTaskID == null) {
                    return;
                }
                String userId = WRKServiceMgr.getUserInfoDetail(this, "identifier");
                url = WRKServiceMgr.getUserCenterURL(this);
                String teachingServiceURL = WRKServiceMgr.getTeachingServiceURL(this);
                url = url + "/api/score/task/" + mTaskID;
                NetUtil.getDataFromNetWithLabel(url, null, headerParams, this, NET_LABEL[0]);
                url = teachingServiceURL + "/api/task/" + mTaskID + "/student/" + userId + "/check/answer";
                NetUtil.getDataFromNetWithLabel(url, null, headerParams, this, NET_LABEL[1]);
                url = teachingServiceURL + "/api/task/" + mTaskID + "/questions_answers";
                NetUtil.getDataFromNetWithLabel(url, null, headerParams, this, NET_LABEL[2]);
            } else {
                String teachingServiceURL = WRKServiceMgr.getTeachingServiceURL(this);
                url = teachingServiceURL + "/api/random_exam";
                TreeMap<String, String> params = new TreeMap<>();
                params.put("paper_id", String.valueOf(mPaperId));
                NetUtil.getDataFromNetWithLabel(url, params, headerParams, this, NET_LABEL[1]);
                url = teachingServiceURL + "/api/random_exam/paper/" + mPaperId;
                NetUtil.getDataFromNetWithLabel(url, null, headerParams, this, NET_LABEL[2]);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These three fields fill in whatever order the responses arrive, and onRequestFinish checks
     * them after each one.
     */
    private int mStarNum;
    private LTestModel mLTestModel;
    private QuestionModel mQuestionModel;

    /**
     * The render block runs after every response once both models are set. If the score arrives
     * last, the adapters are rebuilt with the new star count.
     */
    @Override
    public void onRequestFinish(String response, int label) {
        switch (label) {
            case 17:
                // The score body is parsed as a plain integer.
                mStarNum = Integer.valueOf(response);
                break;
            case 18:
                mLTestModel = JsonUtil.json2Bean(response, LTestModel.class);
                break;
            case 19:
                mQuestionModel = JsonUtil.json2Bean(response, QuestionModel.class);
                break;
        }
        if (mLTestModel != null && mQuestionModel != null) {
            // rightNum counts every result question marked right, while the denominator counts
            // only objectives and subjectives. A denominator of 0 becomes 1 to avoid dividing by
            // zero. With 2 right out of 3, integer division gives 200 / 3 = 66, shown as "66%".
            int rightNum = 0;
            List<LTestModel.QuestionsBean> questions = mLTestModel.getQuestions();
            if (questions != null) {
                for (LTestModel.QuestionsBean questionsBean : questions) {
                    if (questionsBean.getCorrect() == QuestionStem.QUESTION_IS_RIGHT) {
                        rightNum++;
                    }
                }
                int all = 0;
                if (mQuestionModel.getObjectives() != null) {
                    all = mQuestionModel.getObjectives().size();
                }
                if (mQuestionModel.getSubjectives() != null) {
                    all += mQuestionModel.getSubjectives().size();
                }
                if (all == 0) all = 1;
                int percent = rightNum * 100 / all;
                examRightPercent.setText(String.valueOf(percent).concat("%"));
            } else {
                examRightPercent.setText(String.valueOf(0).concat("%"));
            }

            if (mQuestionModel != null) {
                // Result questions and supplements are indexed by id; a repeated id keeps the last
                // entry. The adapters match rows against these maps.
                LongSparseArray<LTestModel.QuestionsBean> questionMap = new LongSparseArray<LTestModel.QuestionsBean>();
                LongSparseArray<LTestModel.SupplementsBean> supplementMap = new LongSparseArray<LTestModel.SupplementsBean>();
                if (mLTestModel != null) {
                    List<LTestModel.QuestionsBean> ques = mLTestModel.getQuestions();
                    if (ques != null) {
                        for (LTestModel.QuestionsBean que : ques) {
                            questionMap.put(que.getQuestion_id(), que);
                        }
                    }
                    List<LTestModel.SupplementsBean> supp = mLTestModel.getSupplements();
                    if (supp != null) {
                        for (LTestModel.SupplementsBean sup : supp) {
                            supplementMap.put(sup.getSupplement_id(), sup);
                        }
                    }
                }
                // The layout manager reports that it cannot scroll vertically, so the list does
                // not handle vertical scrolling itself.
                objectContainer.setLayoutManager(new LinearLayoutManager(this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // The top card is only ever made visible here, when at least one objective or
                // subjective exists. Otherwise it keeps the visibility set in the layout.
                if ((mQuestionModel.getObjectives() != null && mQuestionModel.getObjectives().size() > 0) || (mQuestionModel.getSubjectives() != null && mQuestionModel
                        .getSubjectives().size() > 0)) {
                    top.setVisibility(View.VISIBLE);
                }
                // The objective list gets the star count and the question map with the flag false.
                // The supplement list below gets 0, the supplement map and true.
                objectContainer.setAdapter(new WRSExamResultAdapter(this, mQuestionModel,
                        mLTestModel, mStarNum, questionMap, false, isTest));
                supplementContainer.setLayoutManager(new LinearLayoutManager(this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // The bottom card is shown only when there is at least one supplement.
                if (mQuestionModel.getSupplements() != null && mQuestionModel.getSupplements().size() > 0) {
                    bottom.setVisibility(View.VISIBLE);
                }
                supplementContainer.setAdapter(new WRSExamResultAdapter(this, mQuestionModel,
                        mLTestModel, 0, supplementMap, true, isTest));
            }
            // The loading view is hidden only after both lists have their adapters.
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * An error on any label shows the empty view, even if other requests have succeeded. A later
     * successful render does not hide it again.
     */
    @Override
    public void onRequestError(String errorMessage, int label) {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

}
