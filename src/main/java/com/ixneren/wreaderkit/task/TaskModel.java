/*
 * Gson fills every field by JSON key through reflection; the tree has getters only, and lists or
 * nested beans missing from the JSON stay null.
 */
package com.ixneren.wreaderkit.task;

import java.io.Serializable;
import java.util.List;

/**
 * 学生任务列表(gson)。字段名即 JSON 名; TasksBean 经 Intent 传给任务详情, 故整棵树都可序列化。
 */
public class TaskModel implements Serializable {

    private int pg;
    private int page_count;
    private List<TasksBean> tasks;

    public int getPg() {
        return pg;
    }

    public int getPage_count() {
        return page_count;
    }

    public List<TasksBean> getTasks() {
        return tasks;
    }

    /**
     * Every nested class is Serializable too, because writing a TasksBean into an Intent
     * serializes each object it references; a nested bean that was not Serializable would throw
     * NotSerializableException.
     */
    public static class TasksBean implements Serializable {

        /**
         * This is an int, so the JSON value must be a whole number; a missing id reads as 0.
         */
        private int task_id;
        private String task_title;
        private String description;
        /**
         * Kept as the server's string; nothing here parses it.
         */
        private String create_time;
        private String responsibility_teacher_name;
        // "NotStart" / "Doing" / "Done"
        private String student_task_state;
        /**
         * Start and end times, or null when the task JSON has no time object.
         */
        private TimeBean time;
        /**
         * Class-level progress: complete_count is an int and degree a plain string, and neither is
         * converted here.
         */
        private ClassesStateBean classes_state;
        /**
         * Each entry carries only a resource_id string; the list is null, not empty, when the key
         * is absent.
         */
        private List<ResourcesBean> resources;
        /**
         * Teacher details sit one level down, at owner.teacher, and either level may be null.
         */
        private OwnerBean owner;

        public int getTask_id() {
            return task_id;
        }

        public String getTask_title() {
            return task_title;
        }

        public String getDescription() {
            return description;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getResponsibility_teacher_name() {
            return responsibility_teacher_name;
        }

        public String getStudent_task_state() {
            return student_task_state;
        }

        public TimeBean getTime() {
            return time;
        }

        public ClassesStateBean getClasses_state() {
            return classes_state;
        }

        public List<ResourcesBean> getResources() {
            return resources;
        }

        public OwnerBean getOwner() {
            return owner;
        }

        /**
         * "yyyy-MM-dd HH:mm"
         */
        public static class TimeBean implements Serializable {
            private String start_time;
            private String end_time;

            public String getStart_time() {
                return start_time;
            }

            public String getEnd_time() {
                return end_time;
            }
        }

        public static class ClassesStateBean implements Serializable {
            private int complete_count;
            private String degree;

            public int getComplete_count() {
                return complete_count;
            }

            public String getDegree() {
                return degree;
            }
        }

        public static class ResourcesBean implements Serializable {
            private String resource_id;

            public String getResource_id() {
                return resource_id;
            }
        }

        public static class OwnerBean implements Serializable {
            private TeacherBean teacher;

            public TeacherBean getTeacher() {
                return teacher;
            }

            /**
             * Identifier and name are both strings read straight from the JSON.
             */
            public static class TeacherBean implements Serializable {
                private String teacher_identifier;
                private String teacher_name;

                public String getTeacher_identifier() {
                    return teacher_identifier;
                }

                public String getTeacher_name() {
                    return teacher_name;
                }
            }
        }
    }
}
