/*
 * An xUtils-mapped table row for one search-history entry, keyed by its keyword. equals and
 * hashCode use only keyword, so two entries with the same keyword are equal whatever their time,
 * org code or attribute. compareTo orders entries by search_time, newest first.
 */
package com.ixneren.wreaderkit.wrkdb;

import android.support.annotation.NonNull;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SearchKeyModel")
public class SearchKeyModel implements Comparable<SearchKeyModel>{
    /**
     * A plain column, not the primary key. Lookups in WRKDBManager go through keyword instead.
     */
    @Column(name = "key_id")
    private int key_id;
    @Column(name = "org_code")
    private String org_code;
    @Column(name = "attribute")
    private String attribute;

    @Column(name = "search_time")
    private  long search_time;

    public int getKey_id() {
        return key_id;
    }

    public void setKey_id(int key_id) {
        this.key_id = key_id;
    }

    /**
     * The primary key. WRKDBManager finds and updates rows by this value, so the table holds one
     * row per keyword, and searching a keyword again refreshes that row instead of adding one.
     */
    @Column(isId = true, name = "keyword")
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getOrg_code() {
        return org_code;
    }

    public void setOrg_code(String org_code) {
        this.org_code = org_code;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public long getSearch_time() {
        return search_time;
    }

    public void setSearch_time(long search_time) {
        this.search_time = search_time;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        SearchKeyModel that = (SearchKeyModel) object;
        return this.keyword.equals(that.keyword);
    }

    @Override
    public int hashCode() {
        return this.keyword.hashCode();
    }

    @Override
    public int compareTo(@NonNull SearchKeyModel o) {
        // Sorts newer searches first. Example: this.search_time=1000, o.search_time=2000 gives
        // 1, so this sorts after o.
        return Long.compare(o.search_time, search_time);
    }
}
