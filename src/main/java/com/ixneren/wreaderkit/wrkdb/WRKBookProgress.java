/*
 * An xUtils-mapped row that stores chapter and paragraph ids for one book, keyed by bookid. equals
 * compares only bookid, and two null ids count as equal. hashCode returns a constant, so equal
 * objects always share a hash.
 */
package com.ixneren.wreaderkit.wrkdb;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "WRKBookProgress")
public class WRKBookProgress {


    @Column(name = "paragraphid")
    private String paragraphid;
    /**
     * The primary key. WRKDBManager.saveOrModifyBookProgress looks up a row by this value to
     * choose between insert and update.
     */
    @Column(isId = true, name = "bookid")
    private String bookid;
    @Column(name = "chapterid")
    private String chapterid;

    public String getParagraphid() {
        return paragraphid;
    }

    public void setParagraphid(String paragraphid) {
        this.paragraphid = paragraphid;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getChapterid() {
        return chapterid;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WRKBookProgress)) return false;

        WRKBookProgress that = (WRKBookProgress) o;

        if(bookid == null ? that.bookid != null : !bookid.equals(that.bookid)){
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
