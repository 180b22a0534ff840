/*
 * Keeps a process-wide list of book download records loaded from the database and starts HTTP file
 * downloads through xUtils on a two-thread priority executor. It tracks one callback per book so
 * that a running download can be reused, cancelled or removed. On construction, each stored book
 * whose state value is below FINISHED is reset to STOPPED and saved, and every row is appended to
 * the in-memory list. startDownload finds or creates the book row and cancels any older callback
 * unless that callback already serves the row. It then registers a new callback, which gets this
 * manager through setDownloadManager, and places the row in the list. getBookState and
 * getBookFinished read the database, not the list.
 */
package com.ixneren.wreaderkit.wrkdownload;

import android.content.Context;

import com.ixneren.wreaderkit.wrkcommon.WRKJOSNObject;
import com.ixneren.wreaderkit.wrkdb.WRKBook;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkutils.BitmapUtil;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressWarnings("WeakerAccess, unused")
public class WRKDownloadMgr {

    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile WRKDownloadMgr instance = null;

    private final WRKDBManager db;
    private static final int MAX_DOWNLOAD_THREAD = 2;

    /**
     * The true argument makes xUtils' PriorityExecutor run equal-priority tasks in FIFO order,
     * with at most MAX_DOWNLOAD_THREAD running at once.
     */
    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
    /**
     * Positions in this list are the indexes used by getDownloadInfo, stopDownload(int) and
     * removeDownload(int): first the database load order, then books added by startDownload.
     */
    private final List<WRKBook> downloadInfoList = new ArrayList<WRKBook>();
    private WRKDLMgrCurrentCallback currentCallback = null;

    /**
     * Keyed by WRKBook, so a lookup with a different instance of the same book matches only
     * through WRKBook's equals and hashCode.
     */
    private final ConcurrentHashMap<WRKBook, WRKDownloadCallback> callbackMap = new ConcurrentHashMap<WRKBook, WRKDownloadCallback>(5);

    static {
        // Must run before any WRKBook query so xUtils can read and write the state column as an
        // integer; the static block guarantees this runs before the constructor.
        ColumnConverterFactory.registerColumnConverter(WRKDownloadState.class, new WRKDownloadStateConverter());
    }

    private WRKDownloadMgr(Context ctx) {
        this.db = WRKDBManager.getInstance(ctx);
        // 启动时将未完成的下载标记为停止
        try {
            DbManager tmpDb = this.db.getDb();
            List<WRKBook> result = null;
            if(tmpDb != null) {
                result = tmpDb.selector(WRKBook.class).findAll();
            }
            if (result != null) {
                for (WRKBook info : result) {
                    // Nothing is downloading at startup, so WAITING (0) and DOWNLOADING (1) become
                    // STOPPED (3); FINISHED (2), STOPPED, ERROR (4) and NOTDOWNLOAD (5) are left
                    // as stored.
                    if (info.getState().value() < WRKDownloadState.FINISHED.value()) {
                        info.setState(WRKDownloadState.STOPPED);
                        this.db.modifyBook(info);
                    }
                    this.downloadInfoList.add(info);
                }
            }
        } catch (DbException ex) {
            // On a database error the list keeps whatever rows were added before the failure, and
            // the manager is still created.
            LogUtil.e(ex.getMessage(), ex);
        }
    }

    public interface WRKDLMgrCurrentCallback {
        void updateDownloadInfo(WRKBook info);
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns
     * notifications off.
     */
    public void setCurrentCallback(WRKDLMgrCurrentCallback callback) {
        this.currentCallback = callback;
    }

    // 单例模式
    public static WRKDownloadMgr getInstance(Context ctx) {
        // Only the first caller's Context is used; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            synchronized (WRKDownloadMgr.class) {
                if (instance == null) {
                    instance = new WRKDownloadMgr(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Persists first and notifies second, so if modifyBook throws, the listener is not told.
     */
    public void updateDownloadInfo(WRKBook entity) throws DbException {
        this.db.modifyBook(entity);

        if(this.currentCallback!=null) {
            this.currentCallback.updateDownloadInfo(entity);
        }
    }

    public int getDownloadListCount() {
        return downloadInfoList.size();
    }

    public WRKBook getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    /**
     * The row is looked up by book_id, so calling this again for the same book reuses the stored
     * row rather than adding a second one.
     */
    public synchronized void startDownload(String bookID, String url, String cover, String title) throws DbException {
        String filePath = WRKFileUtil.getBookPathByID(bookID);
        String saveCover = WRKFileUtil.getBookCoverByID(bookID);

        //下载与书籍同时下载封面
        BitmapUtil.saveBitmapfromURL(cover,saveCover);

        // The same ID-derived path is used on every call, so a restarted download writes to the
        // same file.
        String fileSavePath = new File(filePath).getAbsolutePath();
        // 查找已有的下载对象
        WRKBook downloadInfo = this.db.getDb().selector(WRKBook.class)
                .where("book_id", "=", bookID)
                .findFirst();
        if (downloadInfo != null) {
            // 停止之前的下载
            WRKDownloadCallback callback = this.callbackMap.get(downloadInfo);
            if (callback != null) {
                // A true result means the existing callback already serves this row, and no new
                // request is made.
                if (callback.switchDownloadInfo(downloadInfo)) {
                    // 已经是最新连接了
                    return;
                }
                // The old request is cancelled before a new one starts writing to the same save
                // path.
                callback.cancel();
            }
        }

        if (downloadInfo == null) {
            downloadInfo = new WRKBook();
            downloadInfo.setBookid(bookID);
            downloadInfo.setUrl(url);
            downloadInfo.setTitle(title);
            // saveBindingId writes the generated id back into downloadInfo, so the object matches
            // its database row from here on.
            this.db.getDb().saveBindingId(downloadInfo);
        }

        // 开始新的下载
        WRKDownloadCallback callback = new WRKDownloadCallback();
        callback.setDownloadManager(this);
        callback.switchDownloadInfo(downloadInfo);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(fileSavePath);
        params.setExecutor(this.executor);
        // cancelFast lets a later cancel() stop the xUtils request without waiting for the current
        // read to finish.
        params.setCancelFast(true);

        Callback.Cancelable cancelable = x.http().get(params, callback);
        // The callback keeps its own Cancelable, and it is stored in callbackMap so stopDownload
        // can cancel it through the WRKDownloadCallback.
        callback.setCancelable(cancelable);
        this.callbackMap.put(downloadInfo, callback);

        // A book already in the list keeps its position; for example, a book at index 2 is removed
        // and reinserted at index 2, so other indexes do not shift.
        if (this.downloadInfoList.contains(downloadInfo)) {
            int index = this.downloadInfoList.indexOf(downloadInfo);
            this.downloadInfoList.remove(downloadInfo);
            this.downloadInfoList.add(index, downloadInfo);
        } else {
            this.downloadInfoList.add(downloadInfo);
        }
    }

    public void stopDownload(int index) {
        WRKBook downloadInfo = this.downloadInfoList.get(index);
        stopDownload(downloadInfo);
    }

    /**
     * The callback is cancelled, but its callbackMap entry and list position stay, so the book
     * still appears in the list.
     */
    public void stopDownload(WRKBook downloadInfo) {
        Callback.Cancelable cancelable = this.callbackMap.get(downloadInfo);
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * Only books present in downloadInfoList are cancelled.
     */
    public void stopAllDownload() {
        for (WRKBook downloadInfo : this.downloadInfoList) {
            Callback.Cancelable cancelable = this.callbackMap.get(downloadInfo);
            if (cancelable != null) {
                cancelable.cancel();
            }
        }
    }

    /**
     * The row is deleted from the database before its download is cancelled; removing by index
     * shifts every later entry down by one.
     */
    public void removeDownload(int index) throws DbException {
        WRKBook downloadInfo = this.downloadInfoList.get(index);
        this.db.getDb().delete(downloadInfo);
        stopDownload(downloadInfo);
        this.downloadInfoList.remove(index);
    }

    public void removeDownload(WRKBook downloadInfo) throws DbException {
        this.db.getDb().delete(downloadInfo);
        stopDownload(downloadInfo);
        this.downloadInfoList.remove(downloadInfo);
    }

    public String getBookState(String bookId) {

        // A book with no row reports NOTDOWNLOAD (5) with progress 0.
        String bookState = String.valueOf(WRKDownloadState.NOTDOWNLOAD.value());
        String progress = String.valueOf(0) ;

        WRKBook book = this.db.findBookBy(bookId);
        if (book != null)
        {
            bookState = String.valueOf(book.getState().value());
            progress = String.valueOf(book.getProgress());
        }

        // Progress 100 overrides the stored state; for example, a row stored as STOPPED (3) with
        // progress 100 reports 2 (FINISHED).
        if (progress.equals("100"))
        {
            bookState = String.valueOf(WRKDownloadState.FINISHED.value());
        }

        return WRKJOSNObject.getBookJsonString(bookId, bookState, progress, "");
    }

    public boolean getBookFinished(String bookId) {

        WRKBook book = this.db.findBookBy(bookId);

        // True only when a row exists and its progress is exactly 100; the stored state is not
        // checked.
        if (book != null && book.getProgress() == 100)
            return true;

        return false;
    }

    public String getBookPathfromOpenOption(String opetionString) {

        String sBookId = "";

        try {
            // If the JSON is malformed or lacks book_id, sBookId stays empty and is still passed
            // to getBookPathByID.
            JSONObject json = new JSONObject(opetionString);
            sBookId = json.getString("book_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return WRKFileUtil.getBookPathByID(sBookId);
    }
}
