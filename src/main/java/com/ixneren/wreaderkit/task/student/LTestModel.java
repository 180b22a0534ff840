/*
 * Holds a student's answer sheet as plain fields that Gson maps by name: header ids, state and
 * times, an owner with teacher and class, and two lists of answers. Only some fields have setters,
 * for what the client fills in before sending, while correct and teacher_judgment have getters
 * only and task_id has no accessor at all. QuestionsBean and SupplementsBean base equality and
 * hash on their id alone, so a HashSet or List.contains treats two answers to the same question as
 * one, whatever their answer text.
 */
package com.ixneren.wreaderkit.task.student;

import java.util.List;

/**
 * 学生答卷(gson): 服务端返回的已存答案, 也是提交 /api/exam、/api/random_exam 的内容。
 * 字段名即 JSON 名, 与 QuestionStem 的排除列表(exam_id, paper_id, review_id, correct,
 * teacher_judgment, task_id, resource_id)一致。
 */
public class LTestModel {

    // -1: 还没有保存过答卷(首次提交)
    private int exam_id = -1;
    /**
     * Has no getter or setter here, so only reflection-based serialization such as Gson reads or
     * writes it.
     */
    private int task_id;
    // -1: 不是随堂测验
    private int paper_id = -1;
    /**
     * Kept as a String, unlike the int ids beside it.
     */
    private String resource_id;
    // "Save" / "Commit"
    private String state;
    /**
     * Both times are stored as text; this class does not parse or compare them.
     */
    private String start_time;
    private String end_time;
    private OwnerBean owner;
    /**
     * The getters return these list objects themselves, not copies, so a caller that edits a
     * returned list changes this answer sheet; either list is null when the JSON has no such key.
     */
    private List<QuestionsBean> questions;
    private List<SupplementsBean> supplements;

    public int getExam_id() {
        return exam_id;
    }

    public int getPaper_id() {
        return paper_id;
    }

    public void setPaper_id(int paper_id) {
        this.paper_id = paper_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setOwner(OwnerBean owner) {
        this.owner = owner;
    }

    public List<QuestionsBean> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionsBean> questions) {
        this.questions = questions;
    }

    public List<SupplementsBean> getSupplements() {
        return supplements;
    }

    public void setSupplements(List<SupplementsBean> supplements) {
        this.supplements = supplements;
    }

    public static class OwnerBean {
        private String user_id;
        private String user_name;
        private TeacherBean teacher;
        private ClassRoomBean class_room;

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setTeacher(TeacherBean teacher) {
            this.teacher = teacher;
        }

        public void setClass_room(ClassRoomBean class_room) {
            this.class_room = class_room;
        }

        public static class TeacherBean {
            private String teacher_identifier;
            private String teacher_name;

            public void setTeacher_identifier(String teacher_identifier) {
                this.teacher_identifier = teacher_identifier;
            }

            public void setTeacher_name(String teacher_name) {
                this.teacher_name = teacher_name;
            }
        }

        public static class ClassRoomBean {
            private String class_code;
            private String class_name;

            public void setClass_code(String class_code) {
                this.class_code = class_code;
            }

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }
        }
    }

    /**
     * 一道客观/主观题的答案。同一 question_id 即同一题(提交前放在 HashSet 里去重)。
     */
    public static class QuestionsBean {
        /**
         * A long, matching QuestionModel's question ids, so answers and questions can be paired by
         * id.
         */
        private long question_id;
        private String answer;
        /**
         * Write-only here: set before sending, never read back through this class.
         */
        private boolean subjective;
        // 1 对, 0 错
        private int correct;

        public long getQuestion_id() {
            return question_id;
        }

        public void setQuestion_id(long question_id) {
            this.question_id = question_id;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setSubjective(boolean subjective) {
            this.subjective = subjective;
        }

        public int getCorrect() {
            return correct;
        }

        /**
         * Only question_id counts: answer, subjective and correct are ignored, and null or any
         * other type gives false.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof QuestionsBean && ((QuestionsBean) o).question_id == question_id;
        }

        @Override
        public int hashCode() {
            // Folds the high 32 bits into the low ones, as Long.hashCode does; e.g. id 4294967297
            // (high word 1, low word 1) gives 4294967296, whose int cast is 0.
            return (int) (question_id ^ (question_id >>> 32));
        }
    }

    /**
     * 一道补充题的答案。同一 supplement_id 即同一题。
     */
    public static class SupplementsBean {
        /**
         * An int id, and hashCode returns it unchanged, so supplement 42 hashes to 42.
         */
        private int supplement_id;
        private String answer;
        private boolean review;
        // -1: 没有 review_id(提交前删掉)
        private int review_id = -1;
        /**
         * Has a getter but no setter, so it is filled only by deserialization and is null when the
         * JSON has no judgment.
         */
        private TeacherJudgmentBean teacher_judgment;

        public int getSupplement_id() {
            return supplement_id;
        }

        public void setSupplement_id(int supplement_id) {
            this.supplement_id = supplement_id;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setReview(boolean review) {
            this.review = review;
        }

        public int getReview_id() {
            return review_id;
        }

        public void setReview_id(int review_id) {
            this.review_id = review_id;
        }

        public TeacherJudgmentBean getTeacher_judgment() {
            return teacher_judgment;
        }

        @Override
        public boolean equals(Object o) {
            // Same rule as QuestionsBean: only supplement_id matters, answer, review and judgment
            // are ignored.
            return o instanceof SupplementsBean && ((SupplementsBean) o).supplement_id == supplement_id;
        }

        @Override
        public int hashCode() {
            return supplement_id;
        }

        /**
         * Getter-only, so its values come only from the server's JSON; score defaults to 0 and the
         * strings to null when absent.
         */
        public static class TeacherJudgmentBean {
            private int score;
            private String create_time;
            private String judgment;
            private TeacherBean teacher;

            public int getScore() {
                return score;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getJudgment() {
                return judgment;
            }

            public TeacherBean getTeacher() {
                return teacher;
            }

            /**
             * A separate type from OwnerBean.TeacherBean: it carries a name and an avatar rather
             * than an identifier.
             */
            public static class TeacherBean {
                private String teacher_name;
                private String teacher_avatar;

                public String getTeacher_name() {
                    return teacher_name;
                }

                public String getTeacher_avatar() {
                    return teacher_avatar;
                }
            }
        }
    }
}
