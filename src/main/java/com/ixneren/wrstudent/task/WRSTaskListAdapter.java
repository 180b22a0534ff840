/*
 * Turns a list of task beans into rows showing a cover, teacher, creation time, title, a new-task
 * badge and a time progress bar, and opens the detail screen when a row is tapped. The activity
 * creates it with one page of tasks, then appends later pages straight into the same list through
 * getTasks before calling notifyDataSetChanged. getView reuses rows through a ViewHolder kept in
 * each view's tag. It maps the student's state string to OperateState to choose between a done
 * label and the time progress.
 */
package com.ixneren.wrstudent.task;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixneren.wreaderkit.task.TaskModel;
import com.ixneren.wreaderkit.wrkcontrols.WRKProgressView;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.Check;
import com.ixneren.wreaderkit.wrkutils.ImageHelper;
import com.ixneren.wreaderkit.wrkutils.WRKTaskTimeUtil;
import com.ixneren.wrstudent.R;

import java.util.List;

class WRSTaskListAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports no rows.
     */
    private final List<TaskModel.TasksBean> tasks;

    enum OperateState {
        NotStart(0), Doing(1), Done(2);

        public final int value;

        OperateState(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Unknown numbers map to NotStart, in the same way that unknown strings do in
         * getOperateIndex.
         */
        public static OperateState valueOf(int x) {
            switch (x) {
                case 0:
                    return NotStart;
                case 1:
                    return Doing;
                case 2:
                    return Done;
            }
            return NotStart;
        }
    }


    WRSTaskListAdapter(List<TaskModel.TasksBean> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and bound only once; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_item,
                    null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (!Check.isEmpty(tasks)) {
            final TaskModel.TasksBean tasksBean = tasks.get(position);
            // The cover URL uses the first resource's id, so each task needs at least one
            // resource.
            String url = WRKServiceMgr.getStorageURL(parent.getContext()) + "/storage/cover/" +
                    tasksBean.getResources().get(0).getResource_id();
            ImageHelper.loadBookCoverImageWithSize(url, viewHolder.bookCover);
            viewHolder.responsibilityTeacherName.setText(tasksBean.getResponsibility_teacher_name());
            viewHolder.taskTime.setText(tasksBean.getCreate_time());
            viewHolder.taskName.setText(tasksBean.getTask_title());
            TaskModel.TasksBean.ClassesStateBean state = tasksBean.getClasses_state();
            // Every branch sets the badge's visibility explicitly, so a recycled row never keeps
            // the badge of the task it showed before.
            if (state != null) {
                TaskModel.TasksBean.TimeBean timeBean = tasksBean.getTime();
                long restPercent = 0;
                if (timeBean != null) {
                    long timeDiff[] = WRKTaskTimeUtil.getTimeDiff(timeBean);
                    // Adding 1 to the total keeps the division defined when the total is 0.
                    // Example: a diff of 60 and a total of 99 give 6000 / 100 = 60, so the badge
                    // shows if nobody has completed the task; without time data the percent stays
                    // 0 and the badge stays hidden.
                    restPercent = timeDiff[WRKTaskTimeUtil.TASK_TIME_DIFF] * 100
                            / (timeDiff[WRKTaskTimeUtil.TASK_TIME_ALL] + 1);
                }
                if (state.getComplete_count() == 0 && restPercent >= 50) {
                    viewHolder.isNewTask.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.isNewTask.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.isNewTask.setVisibility(View.INVISIBLE);
            }
            // 任务完成状态
            // Null or unknown state strings count as not started.
            int statue = getOperateIndex(tasksBean.getStudent_task_state());
            if (statue == OperateState.Done.value) { // 已完成
                viewHolder.processDesc.setText("已完成");
                viewHolder.taskProcess.setCurrentCount(0);
            } else { // 未完成
                TaskModel.TasksBean.TimeBean timeBean = tasksBean.getTime();
                if (timeBean != null) {
                    long timeDiff[] = WRKTaskTimeUtil.getTimeDiff(timeBean);
                    // The bar spans the whole task time and is filled with the TASK_TIME_DIFF
                    // value; a negative value is shown as timed out with an empty bar.
                    viewHolder.taskProcess.setMaxCount(timeDiff[WRKTaskTimeUtil.TASK_TIME_ALL]);
                    if (timeDiff[WRKTaskTimeUtil.TASK_TIME_DIFF] < 0) {
                        // 超过结束时间要特殊处理
                        viewHolder.processDesc.setText("已超时");
                        viewHolder.taskProcess.setCurrentCount(0);
                    } else {
                        viewHolder.taskProcess.setCurrentCount(
                                timeDiff[WRKTaskTimeUtil.TASK_TIME_DIFF]);
                        viewHolder.processDesc.setText(WRKTaskTimeUtil.
                                getDistanceTime(timeBean.getEnd_time()));
                    }
                } else {
                    viewHolder.processDesc.setText("");
                    viewHolder.taskProcess.setCurrentCount(0);
                }
            }
            // The listener is set again on every bind, so a recycled row opens the task it now
            // shows, which is passed as the "task" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), WRSTaskDetailActivity.class);
                    intent.putExtra("task", tasksBean);
                    v.getContext().startActivity(intent);
                }
            });
        }
        return convertView;
    }

    private int getOperateIndex(String studentTS) {
        if ("NotStart".equals(studentTS)) {
            return OperateState.NotStart.value;
        } else if ("Doing".equals(studentTS)) {
            return OperateState.Doing.value;
        } else if ("Done".equals(studentTS)) {
            return OperateState.Done.value;
        }
        return OperateState.NotStart.value;
    }

    /**
     * Returns the live list rather than a copy; the activity appends later pages to it.
     */
    List<TaskModel.TasksBean> getTasks() {
        return tasks;
    }

    static class ViewHolder {
        @Bind(R.id.book_cover)
        ImageView bookCover;
        @Bind(R.id.responsibility_teacher_name)
        TextView responsibilityTeacherName;
        @Bind(R.id.is_new_task)
        ImageView isNewTask;
        @Bind(R.id.task_time)
        TextView taskTime;
        @Bind(R.id.task_name)
        TextView taskName;
        @Bind(R.id.icon)
        ImageView icon;
        @Bind(R.id.task_process)
        WRKProgressView taskProcess;
        @Bind(R.id.process_desc)
        TextView processDesc;

        /**
         * Binding goes through the generated ViewHolder binder, which fills all eight fields from
         * the row view.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
