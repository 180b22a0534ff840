/*
 * Shows one reading task handed over as the serializable "task" extra. onCreate inflates the
 * layout and binds the view fields, then initView fills them in: cover image, teacher name,
 * creation time, title, description and class completion summary. The student's task state and the
 * task's time window decide which time block is visible and where the operate button leads. A
 * second button opens the first resource in a local web page.
 */
package com.ixneren.wrstudent.task;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixneren.wreaderkit.task.TaskModel;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.ImageHelper;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wreaderkit.wrkutils.WRKTaskTimeUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.main.WRSWebActivity;

public class WRSTaskDetailActivity extends AppCompatActivity {
    @Bind(R.id.title_text)
    TextView titleText;
    @Bind(R.id.book_cover)
    ImageView bookCover;
    @Bind(R.id.responsibility_teacher_name)
    TextView responsibilityTeacherName;
    @Bind(R.id.task_time)
    TextView taskTime;
    @Bind(R.id.rest_time)
    TextView restTime;
    @Bind(R.id.task_doing_time_block)
    LinearLayout taskDoingTimeBlock;
    @Bind(R.id.activity_root)
    LinearLayout mRoot;
    @Bind(R.id.task_end_time_block)
    TextView taskEndTimeBlock;
    @Bind(R.id.task_undone_time_block)
    LinearLayout taskUndoneTimeBlock;
    @Bind(R.id.task_rest_time_block)
    FrameLayout taskRestTimeBlock;
    @Bind(R.id.task_complete_state)
    TextView taskCompleteState;
    @Bind(R.id.task_read)
    Button taskRead;
    @Bind(R.id.task_opreate)
    Button taskOpreate;
    @Bind(R.id.task_name)
    TextView taskName;
    @Bind(R.id.task_desc)
    TextView taskDesc;

    /**
     * Created lazily and kept as child 0 of mRoot to fill the status bar area.
     */
    private View mStatusBarView;
    /**
     * Read from the intent in initView. If it is null, every view keeps its layout default and
     * only the back arrow has a listener.
     */
    private TaskModel.TasksBean mTaskBean;

    /**
     * Indexed by the value getOperateIndex returns, so each OperateState value used there must
     * fall in 0..2.
     */
    private final String[] taskText = {"比一比", "进行中", "已完成"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrstask_detail);
        // Must follow setContentView, because the bound views are looked up in the content just
        // set, and initView uses them.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // The null check and the child-0 check below let initView run again without creating or
        // inserting the status bar view twice.
        if (mStatusBarView == null) {
            mStatusBarView = SystemUiUtil.createStatusBarView(this);
        }

        if (mRoot.getChildAt(0) != mStatusBarView) {
            mRoot.addView(mStatusBarView, 0);
        }

        // If setStatusBarMode reports success the bar is plain white; otherwise a fallback colour
        // is used. On API 23 and above both cases are overwritten with R.color.white.
        boolean result = SystemUiUtil.setStatusBarMode(this, true);
        mStatusBarView.setBackgroundColor(result ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.status_bar_white_color)); //设置状态栏颜色的

        //如果已经大于Marshmallow版本就用回以前的纯色来修改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        titleText.setText("任务详情");
        mTaskBean = (TaskModel.TasksBean) getIntent().getSerializableExtra("task");
        if (mTaskBean != null) {
            // Cover URL is the storage root plus "/storage/cover/" plus the first resource's id.
            // get(0) assumes the task has at least one resource; an empty list throws here.
            String coverUrl = WRKServiceMgr.getStorageURL(this) + "/storage/cover/" + mTaskBean.getResources().get(0).getResource_id();
            ImageHelper.loadBookCoverImageWithSize(coverUrl, bookCover);
            responsibilityTeacherName.setText(mTaskBean.getResponsibility_teacher_name());
            taskTime.setText(mTaskBean.getCreate_time());
            taskName.setText(mTaskBean.getTask_title());
            // A null description leaves the layout's default text in place.
            if (mTaskBean.getDescription() != null) {
                taskDesc.setText(mTaskBean.getDescription());
            }

            TaskModel.TasksBean.ClassesStateBean classes_state = mTaskBean.getClasses_state();

            // With complete_count 3 the text reads "已有3名同学…" followed by the degree. A missing
            // state or a count of 0 shows the encouragement message instead.
            if (classes_state != null && classes_state.getComplete_count() > 0) {
                taskCompleteState.setText("已有" + classes_state.getComplete_count() + "名同学完成了任务，完成度 : " + classes_state.getDegree());
            } else {
                taskCompleteState.setText("还没有人完成任务哦！马上行动起来吧！");
            }

            // Null or unrecognised states map to NotStart (see getOperateIndex).
            int operateIndex = getOperateIndex(mTaskBean.getStudent_task_state());

            taskOpreate.setText(taskText[operateIndex]);

            // Done shows only the end block, and the button opens the exam result screen while
            // this screen stays on the back stack.
            if (operateIndex == WRSTaskListAdapter.OperateState.Done.value) {
                taskDoingTimeBlock.setVisibility(View.GONE);
                taskEndTimeBlock.setVisibility(View.VISIBLE);
                taskUndoneTimeBlock.setVisibility(View.GONE);
                taskOpreate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WRSTaskDetailActivity.this,WRSExamResultActivity.class);
                        intent.putExtra("task_id",""+ mTaskBean.getTask_id());
                        startActivity(intent);
                    }
                });
            } else {
                // A null time leaves the three blocks at their layout visibility while the button
                // is still wired.
                TaskModel.TasksBean.TimeBean time = mTaskBean.getTime();
                if (time != null) {
                    long[] timeDiff = WRKTaskTimeUtil.getTimeDiff(time);

                    // A negative TASK_TIME_DIFF shows the undone block. Otherwise the doing block
                    // shows the remaining time with its "剩余：" prefix removed, because the layout
                    // supplies its own label.
                    if (timeDiff[WRKTaskTimeUtil.TASK_TIME_DIFF] < 0) {
                        taskDoingTimeBlock.setVisibility(View.GONE);
                        taskEndTimeBlock.setVisibility(View.GONE);
                        taskUndoneTimeBlock.setVisibility(View.VISIBLE);
                    } else {
                        taskDoingTimeBlock.setVisibility(View.VISIBLE);
                        taskEndTimeBlock.setVisibility(View.GONE);
                        taskUndoneTimeBlock.setVisibility(View.GONE);
                        restTime.setText(WRKTaskTimeUtil.getDistanceTime(time.getEnd_time()).replace("剩余：",""));
                    }
                }

                taskOpreate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WRSTaskDetailActivity.this,WRSOperateTaskActivity.class);
                        // The id is sent as a String through concatenation, so 42 becomes "42".
                        intent.putExtra("task_id",""+ mTaskBean.getTask_id());
                        startActivity(intent);
                        // finish removes this detail screen, so back from the operate screen does
                        // not return here.
                        finish();
                    }
                });
            }

            taskRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), WRSWebActivity.class);
                    // The page address goes in as the intent action, not as data, and uses the
                    // same first resource id as the cover.
                    String url = "file://" + WRKFileUtil.getH5Path() + "/app/index.html#/detail/" + mTaskBean.getResources().get(0).getResource_id();
                    intent.setAction(url);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Compares with the constant on the left, so a null state matches no branch and falls through
     * to NotStart.
     */
    private int getOperateIndex(String state) {
        return "NotStart".equals(state) ? WRSTaskListAdapter.OperateState.NotStart.value : "Doing".equals(state) ? WRSTaskListAdapter.OperateState.Doing.value : "Done".equals(state) ? WRSTaskListAdapter.OperateState.Done.value : WRSTaskListAdapter.OperateState.NotStart.value;
    }

    /**
     * Reached through the binder's debouncing listener on iv_back.
     */
    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }
}
