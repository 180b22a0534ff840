/*
 * A serializable bean for one student's row in a task: task id, student and class identifiers and
 * names, a state string, exam time and correct rate. Every field is set and read through a plain
 * getter and setter, and toString prints them all.
 */
package com.ixneren.wreaderkit.task.teacher;

import java.io.Serializable;

/**
 * Implements Serializable so that an instance can travel whole, for example in an Intent extra or
 * a Bundle. Every field it holds is an int or a String.
 */
public class StudentTModel implements Serializable{

    private int task_id;
    private String student_identifier;
    private String state;
    private String student_name;
    private String classes_name;
    private String classes_code;
    private String exam_time;
    /**
     * Kept as text, not as a number, so any formatting is stored exactly as it was given.
     */
    private String correct_rate;
    /**
     * The three task-state strings. Only TASK_STATE_DOING is final; the other two are plain static
     * fields and can be reassigned at runtime.
     */
    public static final String TASK_STATE_DOING = "Doing";
    public static String TASK_STATE_DONE = "Done";
    public static String TASK_STATE_NOTSTART = "NotStart";

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getStudent_identifier() {
        return student_identifier;
    }

    public void setStudent_identifier(String student_identifier) {
        this.student_identifier = student_identifier;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getClasses_name() {
        return classes_name;
    }

    public void setClasses_name(String classes_name) {
        this.classes_name = classes_name;
    }

    public String getClasses_code() {
        return classes_code;
    }

    public void setClasses_code(String classes_code) {
        this.classes_code = classes_code;
    }

    public String getExam_time() {
        return exam_time;
    }

    public void setExam_time(String exam_time) {
        this.exam_time = exam_time;
    }

    public String getCorrect_rate() {
        return correct_rate;
    }

    public void setCorrect_rate(String correct_rate) {
        this.correct_rate = correct_rate;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, with String values quoted. Null fields print as
        // null.
        return "StudentTModel{" +
                "task_id=" + task_id +
                ", student_identifier='" + student_identifier + '\'' +
                ", state='" + state + '\'' +
                ", student_name='" + student_name + '\'' +
                ", classes_name='" + classes_name + '\'' +
                ", classes_code='" + classes_code + '\'' +
                ", exam_time='" + exam_time + '\'' +
                ", correct_rate='" + correct_rate + '\'' +
                '}';
    }

}
