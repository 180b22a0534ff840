/*
 * Describes one test paper as Gson builds it from JSON: a paper id and three lists of questions,
 * objective, fill-in and supplementary. Rich content such as titles, stems and knowledge points
 * stays as raw Gson trees, so each page picks the keys it needs itself. getQuestionTotalCount adds
 * up the three lists and treats a missing one as empty, and the fill-in type reuses the objective
 * type's fields through a subclass.
 */
package com.ixneren.wreaderkit.task.student;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 一套试题(gson): 客观题、主观题(填空)和补充题。字段名即 JSON 名; 题干等富文本保留为 gson 的
 * JsonArray/JsonObject, 由各题型页面自己读。
 */
public class QuestionModel {

    /**
     * Getter only; its value comes from the JSON.
     */
    private int paper_id;
    private List<ObjectivesBean> objectives;
    private List<SubjectivesBean> subjectives;
    private List<SupplementsBean> supplements;

    public int getPaper_id() {
        return paper_id;
    }

    public List<ObjectivesBean> getObjectives() {
        return objectives;
    }

    public List<SubjectivesBean> getSubjectives() {
        return subjectives;
    }

    public List<SupplementsBean> getSupplements() {
        return supplements;
    }

    /**
     * 三类题目的总数(不是字段, 不参与 JSON)。
     */
    public int getQuestionTotalCount() {
        // A null list counts as 0, e.g. 5 objectives, no subjectives key and 2 supplements give 7.
        return (objectives == null ? 0 : objectives.size())
                + (subjectives == null ? 0 : subjectives.size())
                + (supplements == null ? 0 : supplements.size());
    }

    /**
     * 客观题: 单选 0, 多选 1, 判断 2, 排序 6, 连线 7。
     * stem 的键: answer_a..answer_f, stem_content, answer, answer_point, judge_number, order_number。
     */
    public static class ObjectivesBean {
        /**
         * A long id, the same type as LTestModel.QuestionsBean's question_id, so saved answers can
         * be matched to questions.
         */
        private long question_id;
        private TypeBeanX type;
        private JsonArray title;
        /**
         * Kept as an untyped JsonObject, so a missing key such as answer_f comes back null from
         * get and readers must check it.
         */
        private JsonObject stem;
        private JsonArray knowledge_points;
        private JsonArray ability_points;

        public long getQuestion_id() {
            return question_id;
        }

        public TypeBeanX getType() {
            return type;
        }

        public JsonArray getTitle() {
            return title;
        }

        public JsonObject getStem() {
            return stem;
        }

        public JsonArray getKnowledge_points() {
            return knowledge_points;
        }

        public JsonArray getAbility_points() {
            return ability_points;
        }

        /**
         * Holds the numeric type code, its display name and whether the question is subjective;
         * SubjectivesBean.TypeBean inherits all three.
         */
        public static class TypeBeanX {
            private int type;
            private String type_name;
            private boolean subjective;

            public int getType() {
                return type;
            }

            public String getType_name() {
                return type_name;
            }

            public boolean isSubjective() {
                return subjective;
            }
        }
    }

    /**
     * 主观题(填空题 type 3)。
     */
    public static class SubjectivesBean {
        private long question_id;
        private TypeBean type;
        private JsonArray title;
        /**
         * Unlike the objective stem, this one is a typed class with named fields.
         */
        private StemBean stem;
        private JsonArray knowledge_points;
        private JsonArray ability_points;

        public long getQuestion_id() {
            return question_id;
        }

        public TypeBean getType() {
            return type;
        }

        public JsonArray getTitle() {
            return title;
        }

        public StemBean getStem() {
            return stem;
        }

        public JsonArray getKnowledge_points() {
            return knowledge_points;
        }

        public JsonArray getAbility_points() {
            return ability_points;
        }

        /**
         * 与客观题的题型同样的字段
         */
        public static class TypeBean extends ObjectivesBean.TypeBeanX {
        }

        public static class StemBean {
            /**
             * A JsonElement, so it may be a primitive, array, object or JSON null; readers must
             * check its kind before using it.
             */
            private JsonElement answer_point;
            private JsonArray stem_content;
            // 空的个数
            private int complete_number;
            // JSON 数组文本, 如 ["a","b"]
            private String answer;

            public JsonElement getAnswer_point() {
                return answer_point;
            }

            public JsonArray getStem_content() {
                return stem_content;
            }

            public int getComplete_number() {
                return complete_number;
            }

            public String getAnswer() {
                return answer;
            }
        }
    }

    /**
     * 补充题: review_flag 0 问答题, 1 读后感。
     */
    public static class SupplementsBean {
        private int supplement_id;
        /**
         * A plain int; nothing here checks that it is 0 or 1.
         */
        private int review_flag;
        private String supplement_question;

        public int getSupplement_id() {
            return supplement_id;
        }

        public int getReview_flag() {
            return review_flag;
        }

        public String getSupplement_question() {
            return supplement_question;
        }
    }
}
