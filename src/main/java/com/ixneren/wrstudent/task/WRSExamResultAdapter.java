/*
 * Fills a RecyclerView with an exam's results. In normal mode one header row shows the stars
 * earned, followed by one row per objective question and per fill-blank subjective, each styled
 * right or wrong from the result map. In supplement mode (isSupp) the rows list supplements and
 * show whether a teacher has reviewed each one. Paper mode drops the header. getItemCount caches
 * itemSize, which binding reads to hide the last divider. Clicking a row launches
 * WRSCheckTestResultActivity with a click_position extra, and the adapter registers itself as that
 * activity's callback, returning both models from it.
 */
package com.ixneren.wrstudent.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.task.student.QuestionStem;
import com.ixneren.wrstudent.R;

import java.util.List;

public class WRSExamResultAdapter extends RecyclerView.Adapter implements WRSCheckTestResultActivity.WRSCheckTestResultActivityCallBack {
    /**
     * The two view type values only need to differ from each other; supplement mode uses neither,
     * because it takes the base class's type.
     */
    private static final int ITEM_HEADR_TYPE = 274;
    private static final int ITEM_CONTENT_TYPE = 275;
    private final QuestionModel questionModel;
    /**
     * Results keyed by question_id for question rows and by supplement_id for supplement rows;
     * entries are cast on read, so values must be LTestModel.QuestionsBean or
     * LTestModel.SupplementsBean respectively.
     */
    private final LongSparseArray map;
    private final LTestModel lTestModel;
    private final int starNum;
    private final Context context;
    /**
     * Header rows before the first question: 1 normally and 0 in paper mode. It shifts the
     * objective index, the displayed number and the click_position extra.
     */
    private int headerCount = 1;
    /**
     * Cached by getItemCount and read in onBindViewHolder to find the last row; RecyclerView asks
     * for the count before binding, so the value is current.
     */
    private int itemSize;
    private boolean isPaper = false;
    /**
     * Supplement mode: rows list the model's supplements instead of a header plus questions, and
     * every row uses the content layout.
     */
    private final boolean isSupp;

    public WRSExamResultAdapter(Context context, QuestionModel questionModel, LTestModel lTestModel, int starNum, LongSparseArray resultMap, boolean isSupp, boolean isPaper) {
        this.context = context;
        this.questionModel = questionModel;
        this.map = resultMap;
        this.lTestModel = lTestModel;
        this.isSupp = isSupp;
        this.starNum = starNum;
        // With no header, content rows start at position 0, so the displayed question number adds
        // 1 back in onBindViewHolder.
        if (isPaper) {
            headerCount = 0;
            this.isPaper = true;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (!isSupp) {
            if (viewType == ITEM_HEADR_TYPE) {
                viewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_exam_item, parent, false));
            } else if (viewType == ITEM_CONTENT_TYPE) {
                viewHolder = new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_result, parent, false));
            }
        } else {
            viewHolder = new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_result, parent, false));

        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With no question model, nothing is bound and no click listener is attached.
        if (questionModel == null) return;
        // A new intent is built on each bind and captured by the click listener below; setCallback
        // registers this adapter, whose callback methods return its two models.
        final Intent intent = new Intent(context, WRSCheckTestResultActivity.class);
        WRSCheckTestResultActivity.setCallback(this);

        if (!isSupp) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The text reads: congratulations, you earned starNum wisdom stars on this
                // attempt.
                headerViewHolder.starNumDesc.setText("恭喜你，本次答题获得" + starNum + "颗智慧星");
            } else if (holder instanceof ContentViewHolder) {
                LTestModel.QuestionsBean q = null;
                List<QuestionModel.ObjectivesBean> objectives = questionModel.getObjectives();
                List<QuestionModel.SubjectivesBean> subjectives = questionModel.getSubjectives();
                // Objectives sit at positions headerCount up to headerCount + objectives.size() -
                // 1, and later positions index type-3 subjectives. Example: header 1 and 3
                // objectives, so position 4 maps to the first type-3 subjective.
                if (objectives != null && position < objectives.size() + headerCount) {
                    // Subtracting headerCount turns the row position into an objective index. The
                    // result looked up by question_id may be absent, which leaves q null.
                    QuestionModel.ObjectivesBean objectivesBean = objectives.get(position - headerCount);
                    q = (LTestModel.QuestionsBean) map.get(objectivesBean.getQuestion_id());
                } else {
                    int size = 0;
                    if (objectives != null) {
                        size = objectives.size();
                    }
                    // Reached only past the objectives, so subjectives must be non-null here. Only
                    // type-3 subjectives have rows (getQuestionCount), so the row takes the n-th
                    // of those.
                    int n = position - size - headerCount;
                    QuestionModel.SubjectivesBean subjectivesBean = null;
                    for (QuestionModel.SubjectivesBean s : subjectives) {
                        if (s.getType().getType() == QuestionStem.FILL_BLANK_TYPE && n-- == 0) {
                            subjectivesBean = s;
                            break;
                        }
                    }
                    q = (LTestModel.QuestionsBean) map.get(subjectivesBean.getQuestion_id());
                }

                ContentViewHolder contentItem = (ContentViewHolder) holder;
                // Display number. In normal mode the header holds position 0, so position 1 shows
                // question 1; in paper mode position 0 gets the added 1 and also shows question 1.
                int i = position + (isPaper ? 1 : 0);
                contentItem.resultNum.setText("第" + i + "题");

                // Only a result marked QUESTION_IS_RIGHT earns the star and the right image, and a
                // missing result is styled as wrong. INVISIBLE keeps the star's space, so the row
                // layout does not shift.
                if (q != null && q.getCorrect() == QuestionStem.QUESTION_IS_RIGHT) {
                    contentItem.addStar.setVisibility(View.VISIBLE);
                    contentItem.rightStateImg.setImageResource(R.mipmap.result_right_green);
                } else {
                    contentItem.addStar.setVisibility(View.INVISIBLE);
                    contentItem.rightStateImg.setImageResource(R.mipmap.result_wrong_red);
                }
            }
        } else {
            List<QuestionModel.SupplementsBean> supplements = questionModel.getSupplements();
            ContentViewHolder viewHolder = (ContentViewHolder) holder;
            if (supplements != null) {
                // Supplement rows have no header, so position indexes the supplement list
                // directly, and its supplement_id keys the result map.
                QuestionModel.SupplementsBean supplementsBean = supplements.get(position);
                LTestModel.SupplementsBean supple = (LTestModel.SupplementsBean) map.get(supplementsBean.getSupplement_id());
                // Supplements are numbered after all counted questions: with 5 question rows,
                // position 0 shows question 6.
                viewHolder.resultNum.setText("第" + (getQuestionCount() + position + 1) + "题");
                LTestModel.SupplementsBean.TeacherJudgmentBean teacher_judgment = null;
                viewHolder.rightStateImg.setVisibility(View.INVISIBLE);
                if (supple != null) {
                    teacher_judgment = supple.getTeacher_judgment();
                }
                viewHolder.reviewDesc.setVisibility(View.VISIBLE);
                // A missing result and a missing teacher_judgment both read as not yet reviewed by
                // the teacher; any judgment that is present reads as reviewed, and its contents
                // are not inspected.
                if (teacher_judgment == null) {
                    viewHolder.reviewDesc.setTextColor(Color.parseColor("#a0a0a0"));
                    viewHolder.reviewDesc.setText("此题为主观题，老师尚未批阅");
                } else {
                    viewHolder.reviewDesc.setTextColor(Color.parseColor("#95c873"));
                    viewHolder.reviewDesc.setText("已批阅");
                }
            }
        }
        if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            // Hides the divider under the final row. Example: 1 header plus 4 questions gives
            // itemSize 5, so position 4 shows no line.
            if (position == itemSize - 1) {
                contentViewHolder.itemLine.setVisibility(View.INVISIBLE);
            } else {
                contentViewHolder.itemLine.setVisibility(View.VISIBLE);
            }
            final int clickPosition = position;
            contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // click_position is an index into the questions. In normal mode the header is
                    // subtracted, so position 3 with one header sends 2. In supplement mode the
                    // question count is added, so 5 questions and position 0 send 5, placing
                    // supplements after the questions.
                    intent.putExtra("click_position", isSupp ? (clickPosition + getQuestionCount()) : (clickPosition - headerCount));
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            // The header hides its divider only when it is the last row, that is, when there are
            // no question rows.
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            if (position == itemSize - 1) {
                headerViewHolder.itemLine.setVisibility(View.INVISIBLE);
            } else {
                headerViewHolder.itemLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = ITEM_CONTENT_TYPE;
        if (!isSupp) {
            if (position < headerCount) {
                type = ITEM_HEADR_TYPE;
            }
        } else {
            // The base class returns its default type, which onCreateViewHolder ignores in this
            // mode.
            type = super.getItemViewType(position);
        }

        return type;
    }


    @Override
    public int getItemCount() {
        // Recomputed on every call, so itemSize follows changes to the model's lists. In normal
        // mode it is question rows plus headerCount; in supplement mode it is the supplement
        // count, or 0 when that list is null.
        itemSize = 0;
        if (!isSupp) {
            itemSize = getQuestionCount();
            itemSize = itemSize + headerCount;
        } else {
            List<QuestionModel.SupplementsBean> supplements = questionModel.getSupplements();
            if (supplements != null) {
                itemSize = supplements.size();
            }
        }
        return itemSize;
    }

    /**
     * Counts question rows: every objective, plus only the subjectives whose type is
     * FILL_BLANK_TYPE. Example: 3 objectives and 4 subjectives, of which 2 are fill-blank, give 5.
     * Returns 0 when questionModel is null, and also offsets supplement numbering and click
     * positions.
     */
    private int getQuestionCount() {
        int size = 0;

        if (questionModel != null) {
            List<QuestionModel.ObjectivesBean> objectives = questionModel.getObjectives();
            List<QuestionModel.SubjectivesBean> subjectives = questionModel.getSubjectives();
            if (objectives != null) {
                size = objectives.size();
            }
            if (subjectives != null) {
                for (int j = 0; j < subjectives.size(); j++) {
                    QuestionModel.SubjectivesBean subjectivesBean = subjectives.get(j);
                    if (subjectivesBean.getType().getType() == QuestionStem.FILL_BLANK_TYPE) {
                        size = size + 1;
                    }
                }
            }
        }
        return size;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.star_num_desc)
        TextView starNumDesc;
        @Bind(R.id.item_line)
        View itemLine;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields through the matching ViewBinder, which fails if the
            // layout lacks one of the ids.
            ButterKnife.bind(this, itemView);
        }
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.result_num)
        TextView resultNum;
        @Bind(R.id.add_star)
        LinearLayout addStar;
        @Bind(R.id.review_desc)
        TextView reviewDesc;
        @Bind(R.id.question_state)
        FrameLayout questionState;
        @Bind(R.id.right_state_img)
        ImageView rightStateImg;
        @Bind(R.id.item_line)
        View itemLine;

        public ContentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public QuestionModel questionDataCallBack() {
        return questionModel;
    }

    @Override
    public LTestModel testResultCallBack() {
        return lTestModel;
    }
}
