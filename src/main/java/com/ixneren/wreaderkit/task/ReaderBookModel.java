/*
 * Gson fills the page fields by JSON key; only CollectionsBean has setters, so entries built by
 * hand can set id, title and cover.
 */
package com.ixneren.wreaderkit.task;

import java.util.List;

/**
 * 书架一页(最近阅读/我的收藏, gson)。离线时书架也用 CollectionsBean 装本地已下载的书。
 */
public class ReaderBookModel {

    private int pg;
    private int page_count;
    /**
     * Null when the JSON has no list.
     */
    private List<CollectionsBean> collections;

    public int getPg() {
        return pg;
    }

    public int getPage_count() {
        return page_count;
    }

    public List<CollectionsBean> getCollections() {
        return collections;
    }

    public static class CollectionsBean {
        /**
         * Stays 0 when neither Gson nor setId sets it.
         */
        private long id;
        private String title;
        private String cover;
        /**
         * There is no setter, so an entry built by hand keeps this null; check it before calling
         * getProcess.
         */
        private ReadProgressBean read_progress;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public ReadProgressBean getRead_progress() {
            return read_progress;
        }

        public static class ReadProgressBean {
            // 显示用的进度文字
            private String process;

            public String getProcess() {
                return process;
            }
        }
    }
}
