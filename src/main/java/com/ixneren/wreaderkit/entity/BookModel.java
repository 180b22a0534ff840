/*
 * Serializable data holder for a search response: a result count, a start value and a list of
 * DocsBean records. Each record carries string fields, a long version, a double score, an int
 * status and many string lists. Objects are filled and read only through plain getters and setters
 * with no checks or conversion, so values come back exactly as they were set. Field names copy the
 * keys of the sample in the comments, underscores and case included, for example _version_ and
 * string_ISBN.
 */
package com.ixneren.wreaderkit.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes the docs list and each of its elements, so DocsBean must stay
 * Serializable too, or writing a BookModel that holds docs throws NotSerializableException. No
 * serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * removing a field makes previously serialized copies fail to read.
 */
public class BookModel implements Serializable {
    /**
     * num_found : 1
     * start : 0
     * docs : [{"string_ISBN":"9787503743358","multivalued_k12xk":["yyjc"],"string_abstract":"《阅读经典 语文多媒体教学资源库》收录了教科书更换后符合课程标准要求的阅读经典作品300余篇（首），课文检索一览表一份，其他各类30余篇（首），所收录文章符合课程标准要求，课堂教学时在诗文美读环节使用。","multivalued_nj":["gzj"],"multivalued_section":["ywkw","gzj"],"string_title":"《阅读经典语文多媒体资源库（高中）》（资源包下）","string_publishdate":"2018年10月","multivalued_ACJ":["EDU","K12","ACA"],"ukey":"tsgl:ZYDS9787503743358H","_version_":1621175747085869056,"multivalued_tsfl":["tsgl"],"string_creator":"","orgid":["E0350276236","E0350276333","E0354198624","E0357310224"],"multivalued_type":["BOOK"],"score":6.729516,"multivalued_category":["ZYDS"],"multivalued_flag":["H"],"multivalued_config":["ywkwgzj"],"string_publisher":"中国书籍出版社"}]
     */

    private int num_found;
    /**
     * Like num_found, this int defaults to 0 when never set; the sample shows start as 0 and
     * num_found as 1.
     */
    private int start;
    /**
     * Null until setDocs is called, so code that iterates it must handle null as well as an empty
     * list.
     */
    private List<DocsBean> docs;

    public int getNum_found() {
        return num_found;
    }

    public void setNum_found(int num_found) {
        this.num_found = num_found;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements through it
     * changes this object.
     */
    public List<DocsBean> getDocs() {
        return docs;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setDocs(List<DocsBean> docs) {
        this.docs = docs;
    }

    /**
     * Static, so it holds no hidden reference to a BookModel and can be created and serialized on
     * its own; a non-static inner class would drag the outer object into serialization.
     */
    public static class DocsBean implements Serializable {
        /**
         * string_ISBN : 9787503743358
         * multivalued_k12xk : ["yyjc"]
         * string_abstract : 《阅读经典 语文多媒体教学资源库》收录了教科书更换后符合课程标准要求的阅读经典作品300余篇（首），课文检索一览表一份，其他各类30余篇（首），所收录文章符合课程标准要求，课堂教学时在诗文美读环节使用。
         * multivalued_nj : ["gzj"]
         * multivalued_section : ["ywkw","gzj"]
         * string_title : 《阅读经典语文多媒体资源库（高中）》（资源包下）
         * string_publishdate : 2018年10月
         * multivalued_ACJ : ["EDU","K12","ACA"]
         * ukey : tsgl:ZYDS9787503743358H
         * _version_ : 1621175747085869056
         * multivalued_tsfl : ["tsgl"]
         * string_creator :
         * orgid : ["E0350276236","E0350276333","E0354198624","E0357310224"]
         * multivalued_type : ["BOOK"]
         * score : 6.729516
         * multivalued_category : ["ZYDS"]
         * multivalued_flag : ["H"]
         * multivalued_config : ["ywkwgzj"]
         * string_publisher : 中国书籍出版社
         */

        private String string_ISBN;
        private String string_abstract;
        private String string_creator;
        private String string_title;
        private String string_publishdate;
        private String ukey;
        /**
         * A long because values like the sample's 1621175747085869056 exceed the int maximum of
         * 2147483647.
         */
        private long _version_;
        /**
         * string_cover and status do not appear in the sample; when never set they stay null and
         * 0.
         */
        private String string_cover;
        private String string_publisher;
        /**
         * Each list field is null until its setter runs; in the sample most hold a single element,
         * and orgid holds four.
         */
        private List<String> multivalued_k12xk;
        private List<String> multivalued_nj;
        private List<String> multivalued_section;
        private List<String> multivalued_ACJ;
        private List<String> multivalued_tsfl;
        private List<String> orgid;
        private List<String> multivalued_type;
        private List<String> multivalued_category;
        private List<String> multivalued_flag;
        private List<String> multivalued_config;
        private int status;
        /**
         * A double, matching the fractional sample value 6.729516.
         */
        private double score;

        /**
         * Accessor names keep the field spelling, so the underscores of _version_ remain in
         * get_version_ and set_version_.
         */
        public long get_version_() {
            return _version_;
        }

        public void set_version_(long _version_) {
            this._version_ = _version_;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getString_ISBN() {
            return string_ISBN;
        }

        public void setString_ISBN(String string_ISBN) {
            this.string_ISBN = string_ISBN;
        }

        public String getString_abstract() {
            return string_abstract;
        }

        public void setString_abstract(String string_abstract) {
            this.string_abstract = string_abstract;
        }

        public String getString_cover() {
            return string_cover;
        }

        public void setString_cover(String string_cover) {
            this.string_cover = string_cover;
        }

        public String getString_creator() {
            return string_creator;
        }

        public void setString_creator(String string_creator) {
            this.string_creator = string_creator;
        }

        public String getString_publishdate() {
            return string_publishdate;
        }

        public void setString_publishdate(String string_publishdate) {
            this.string_publishdate = string_publishdate;
        }

        public String getString_publisher() {
            return string_publisher;
        }

        public void setString_publisher(String string_publisher) {
            this.string_publisher = string_publisher;
        }

        public String getString_title() {
            return string_title;
        }

        public void setString_title(String string_title) {
            this.string_title = string_title;
        }

        public String getUkey() {
            return ukey;
        }

        public void setUkey(String ukey) {
            this.ukey = ukey;
        }

        /**
         * Like getDocs, each list getter returns the stored reference, so changes to the returned
         * list alter this record.
         */
        public List<String> getMultivalued_ACJ() {
            return multivalued_ACJ;
        }

        public void setMultivalued_ACJ(List<String> multivalued_ACJ) {
            this.multivalued_ACJ = multivalued_ACJ;
        }

        public List<String> getMultivalued_category() {
            return multivalued_category;
        }

        public void setMultivalued_category(List<String> multivalued_category) {
            this.multivalued_category = multivalued_category;
        }

        public List<String> getMultivalued_config() {
            return multivalued_config;
        }

        public void setMultivalued_config(List<String> multivalued_config) {
            this.multivalued_config = multivalued_config;
        }

        public List<String> getMultivalued_flag() {
            return multivalued_flag;
        }

        public void setMultivalued_flag(List<String> multivalued_flag) {
            this.multivalued_flag = multivalued_flag;
        }

        public List<String> getMultivalued_k12xk() {
            return multivalued_k12xk;
        }

        public void setMultivalued_k12xk(List<String> multivalued_k12xk) {
            this.multivalued_k12xk = multivalued_k12xk;
        }

        public List<String> getMultivalued_nj() {
            return multivalued_nj;
        }

        public void setMultivalued_nj(List<String> multivalued_nj) {
            this.multivalued_nj = multivalued_nj;
        }

        public List<String> getMultivalued_section() {
            return multivalued_section;
        }

        public void setMultivalued_section(List<String> multivalued_section) {
            this.multivalued_section = multivalued_section;
        }

        public List<String> getMultivalued_tsfl() {
            return multivalued_tsfl;
        }

        public void setMultivalued_tsfl(List<String> multivalued_tsfl) {
            this.multivalued_tsfl = multivalued_tsfl;
        }

        public List<String> getMultivalued_type() {
            return multivalued_type;
        }

        public void setMultivalued_type(List<String> multivalued_type) {
            this.multivalued_type = multivalued_type;
        }

        public List<String> getOrgid() {
            return orgid;
        }

        public void setOrgid(List<String> orgid) {
            this.orgid = orgid;
        }
    }
}
