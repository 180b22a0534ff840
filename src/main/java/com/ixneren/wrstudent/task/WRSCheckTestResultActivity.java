/*
 * Turns two models into a status bar of question slots and a pager of question fragments. onCreate
 * binds views, then initView adds a status-bar view and sets the title, and initData reads the
 * question list and the result from the static callback. From these it builds one status value per
 * slot (objectives first, then subjectives, then supplements), passes them to the indicator, and
 * attaches a pager whose fragments come from QuestionViewFactory. The pager opens at the
 * "click_position" Intent extra.
 */
package com.ixneren.wrstudent.task;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.task.student.QuestionStem;
import com.ixneren.wreaderkit.wrkcontrols.WRKNoScrollViewPager;
import com.ixneren.wreaderkit.wrkcontrols.WRKProblemTabPageIndicator;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.task.questions.BaseFragment;
import com.ixneren.wrstudent.task.questions.QuestionViewFactory;

import java.util.List;

/**
 * Shows each question's result in a pager with a status indicator. The data comes from the static
 * callback, not the Intent, so setCallback must be called before this activity starts; without it
 * the activity finishes.
 */
public class WRSCheckTestResultActivity extends AppCompatActivity {

    /**
     * Returns the value that setCallback stored, or null before any call.
     */
    public static WRSCheckTestResultActivityCallBack getCallback() {
        return callback;
    }

    public static void setCallback(WRSCheckTestResultActivityCallBack callback) {
        WRSCheckTestResultActivity.callback = callback;
    }

    /**
     * A static field, so every instance reads the same callback, and it stays set until
     * setCallback replaces it.
     */
    private static WRSCheckTestResultActivityCallBack callback = null;

    @Bind(R.id.activity_root)
    LinearLayout mRoot;
    @Bind(R.id.title_text)
    TextView titleText;
    @Bind(R.id.problem_indicator)
    WRKProblemTabPageIndicator problemIndicator;
    @Bind(R.id.problem_pager)
    WRKNoScrollViewPager problemPager;
    /**
     * Created once per instance and inserted as the first child of mRoot, above the layout's own
     * views.
     */
    private View mStatusBarView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrscheck_test_result);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        initView();
        initData();
        initListener();
    }

    /**
     * Both checks guard against adding the status-bar view twice. The colour chosen from
     * setStatusBarMode's result is overwritten with R.color.white on API 23 and later.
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
        problemIndicator.setPattern(2);
    }

    private void initData() {
        // Recreated by the system after the process was restarted, the static callback is gone:
        // the screen closes and the result list, which sets it again, shows.
        if (callback == null) {
            finish();
            return;
        }
        // If questionModel is null, the config, pager and indicator are all left unset.
        QuestionModel questionModel = callback.questionDataCallBack();
        LTestModel testResult = callback.testResultCallBack();
        // Each count stays 0 when its list is null, so slots are only made for lists that exist.
        int objSize=0,subSize = 0,
                suppSize = 0;
        if(questionModel!=null) {
            List<QuestionModel.ObjectivesBean> objectives = questionModel.getObjectives();
            if (objectives != null) {
                objSize = objectives.size();

            }
            List<QuestionModel.SubjectivesBean> subjectives = questionModel.getSubjectives();
            if (subjectives != null) {
                subSize = subjectives.size();

            }


            List<QuestionModel.SupplementsBean> supplements = questionModel.getSupplements();
            if (supplements != null) {
                suppSize = supplements.size();
            }
            // With 3 objectives, 2 subjectives and 1 supplement, sum is 6: slots 0 to 4 default to
            // 18 and slot 5 to 19, until matching results overwrite them.
            int sum = objSize + subSize + suppSize;
            int[] config = new int[sum];
            for(int q=0;q<sum;q++){
                if(q<objSize+subSize){
                    config[q] = 18;
                }else{
                    config[q] = 19;
                }
            }
            // Results are keyed by question id so each question can be matched in constant time.
            // If an id repeats, the last entry wins.
            LongSparseArray<LTestModel.QuestionsBean> questionMap = new LongSparseArray<LTestModel.QuestionsBean>();
            List<LTestModel.QuestionsBean> ques = testResult.getQuestions();
            if (ques != null) {
                for (LTestModel.QuestionsBean que : ques) {
                    questionMap.put(que.getQuestion_id(), que);
                }
            }

            // Supplements are keyed by their int supplement id in a separate map, because their
            // ids are matched against supplements, not questions.
            SparseArray<LTestModel.SupplementsBean> supplementMap = new SparseArray<LTestModel.SupplementsBean>();
            List<LTestModel.SupplementsBean> supp = testResult.getSupplements();
            if (supp != null) {
                for (LTestModel.SupplementsBean sup : supp) {
                    supplementMap.put(sup.getSupplement_id(), sup);
                }
            }

            // Objective p owns slot p. A question with no matching result, or with a correct value
            // other than right or wrong, keeps its default of 18.
            if(objectives!=null) {
                for (int p = 0; p < objectives.size(); p++) {
                    LTestModel.QuestionsBean questionsBean = questionMap.get(objectives.get(p).getQuestion_id());
                    if (questionsBean != null) {
                        int correct = questionsBean.getCorrect();
                        if (correct == QuestionStem.QUESTION_IS_RIGHT) {
                            //right
                            config[p] = 17;
                        } else if (correct == QuestionStem.QUESTION_IS_WRONG) {
                            //wrong
                            config[p] = 18;
                        }

                    }
                }
            }
            // Subjectives start after the objectives. With objSize 3, subjective p = 1 writes slot
            // 4.
            if(subjectives!=null) {
                for (int p = 0; p < subjectives.size(); p++) {
                    LTestModel.QuestionsBean questionsBean = questionMap.get(subjectives.get(p).getQuestion_id());
                    if (questionsBean != null) {
                        int correct = questionsBean.getCorrect();
                        if (correct == QuestionStem.QUESTION_IS_RIGHT) {
                            //right
                            config[p + objSize] = 17;
                        } else if (correct == QuestionStem.QUESTION_IS_WRONG) {
                            //wrong
                            config[p + objSize] = 18;
                        }

                    }
                }
            }
            // Supplements start after both question lists. A matched supplement gets 19 when
            // teacher_judgment is null and 16 otherwise; an unmatched one keeps its default of 19.
            if(supplements!=null) {
                for (int p = 0; p < supplements.size(); p++) {
                    LTestModel.SupplementsBean supplementsBean  = supplementMap.get(supplements.get(p).getSupplement_id());
                    if (supplementsBean != null) {
                        if(supplementsBean.getTeacher_judgment()==null){
                            //teacher_judgment==null  未批阅
                            config[p+objSize+subSize] = 19;
                        }else{
                            //已批阅
                            config[p+objSize+subSize] = 16;
                        }

                    }
                }
            }
            // The config must be set before setViewPager, which then links the slots to the pager
            // pages.
            problemIndicator.setConfigInfo(config);

            // The factory builds one fragment list from the same two models. The pager's page
            // count is that list's size, not the length of config.
            List<BaseFragment> fragments = QuestionViewFactory.productQuestions(this, questionModel,testResult,2);
            problemPager.setAdapter(new WRKProblemAdapter(getSupportFragmentManager(), fragments));
            // Defaults to the first page when the caller passed no position.
            int position = getIntent().getIntExtra("click_position", 0);
            problemIndicator.setViewPager(problemPager, position);
        }

    }

    private void initListener() {
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    /**
     * initData calls both methods once, the question data first and then the result. Only
     * questionDataCallBack's result is null-checked.
     */
    public interface WRSCheckTestResultActivityCallBack {
        QuestionModel questionDataCallBack();
        LTestModel testResultCallBack();
    }


    /**
     * Serves the prebuilt fragment list by index. FragmentPagerAdapter keeps fragments it has
     * already added in the FragmentManager, so getItem is only asked for pages not yet attached.
     */
    class WRKProblemAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> questions = null;

        WRKProblemAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.questions = fragments;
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
}
