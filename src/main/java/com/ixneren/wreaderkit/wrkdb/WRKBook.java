/*
 * Maps a downloaded book to one row of the WRKBook table through xUtils column annotations.
 * Equality and hash use only bookid, so two objects for the same book match in lists and maps
 * whatever their state or progress. The setter never lets state become null.
 */
package com.ixneren.wreaderkit.wrkdb;

import com.ixneren.wreaderkit.wrkdownload.WRKDownloadState;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 下载的书：一本书一行，book_id 为主键。state 经 WRKDownloadStateConverter 存为整数
 * （WRKDownloadMgr 注册该转换器），progress 为 0..100。
 */
@Table(name = "WRKBook")
public class WRKBook {

    /**
     * autoGen is false, so bookid must be set before the row is saved; it is the key for both the
     * table and equals.
     */
    @Column(name = "book_id", isId = true, autoGen = false)
    private String bookid;

    @Column(name = "url")
    private String url;

    @Column(name = "title")
    private String title;

    @Column(name = "state")
    private WRKDownloadState state = WRKDownloadState.NOTDOWNLOAD;

    @Column(name = "progress")
    private int progress;

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public WRKDownloadState getState() {
        return state;
    }

    /**
     * null 存为 NOTDOWNLOAD
     */
    public void setState(WRKDownloadState state) {
        this.state = state == null ? WRKDownloadState.NOTDOWNLOAD : state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * 只比较 bookid（WRKDownloadMgr 在列表和 Map 里按书查找）
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WRKBook)) return false;
        WRKBook that = (WRKBook) o;
        // Two books whose bookid is null count as equal, and both hash to 0.
        return bookid == null ? that.bookid == null : bookid.equals(that.bookid);
    }

    @Override
    public int hashCode() {
        return bookid == null ? 0 : bookid.hashCode();
    }
}
