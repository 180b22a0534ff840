/*
 * Gson fills the private fields by reflection, so each field name must match its JSON key; there
 * are no setters, and missing keys leave numbers at 0 and objects null.
 */
package com.ixneren.wreaderkit.entity;

import java.util.List;

/**
 * 活动列表一页(gson)。
 */
public class EventModel {

    private int pg;
    private int page_count;
    /**
     * Null when the response has no list, so callers must check before iterating.
     */
    private List<ActivitiesBean> activities;

    public int getPg() {
        return pg;
    }

    public int getPage_count() {
        return page_count;
    }

    public List<ActivitiesBean> getActivities() {
        return activities;
    }

    public static class ActivitiesBean {
        private String id;
        private String title;
        /**
         * Link and time are nested objects, and either is null for an entry whose JSON leaves it
         * out.
         */
        private LinkBean link;
        private TimeBean time;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public LinkBean getLink() {
            return link;
        }

        public TimeBean getTime() {
            return time;
        }

        public static class LinkBean {
            private String mobile_logo;
            private String mobile_link;

            public String getMobile_logo() {
                return mobile_logo;
            }

            public String getMobile_link() {
                return mobile_link;
            }
        }

        public static class TimeBean {
            // "yyyy-MM-dd HH:mm"
            private String end_time;

            public String getEnd_time() {
                return end_time;
            }
        }
    }
}
