/*
 * Each xUtils event becomes a state and an optional progress value, which update writes into the
 * current WRKBook before passing it to the manager. switchDownloadInfo and update are both
 * synchronized on the callback, so swapping the book and handling an event never interleave.
 * cancel marks the callback cancelled and forwards to the request given to setCancelable; the
 * book's STOPPED state is written only when onCancelled arrives.
 */
package com.ixneren.wreaderkit.wrkdownload;

import com.ixneren.wreaderkit.wrkdb.WRKBook;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

import java.io.File;

/**
 * 一次书籍下载的回调（xutils 在主线程调用）：把状态和进度写进当前的 WRKBook，
 * 再交给 WRKDownloadMgr.updateDownloadInfo 存库并通知页面。
 * 同一本书再次开始下载时，仍在进行的下载用 switchDownloadInfo 换成新的 WRKBook 对象继续。
 */
public class WRKDownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>, Callback.Cancelable {

    private WRKBook downloadInfo;
    private WRKDownloadMgr downloadManager;
    private Callback.Cancelable cancelable;
    private boolean cancelled = false;

    public void setDownloadManager(WRKDownloadMgr downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * 让这个回调改写 book。已取消或已结束（完成、停止、出错）的下载不再接手，返回 false。
     */
    public synchronized boolean switchDownloadInfo(WRKBook book) {
        if (book == null) {
            return false;
        }
        // The first book is always taken (unless it is null); after that a cancelled callback, or
        // one whose book is in any state with a value() above DOWNLOADING's, refuses it.
        if (downloadInfo != null && isStopped()) {
            return false;
        }
        downloadInfo = book;
        return true;
    }

    @Override
    public void onWaiting() {
        update(WRKDownloadState.WAITING, -1);
    }

    @Override
    public void onStarted() {
        update(WRKDownloadState.DOWNLOADING, -1);
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // A total of 0 or less means the length is unknown, so no progress is written.
        if (isDownloading && total > 0) {
            // 100 只在下载成功后给出：进度为 100 的书会被当成已下载完
            update(WRKDownloadState.DOWNLOADING, (int) Math.min(99, current * 100 / total));
        }
    }

    @Override
    public void onSuccess(File result) {
        update(WRKDownloadState.FINISHED, 100);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.e(ex.getMessage(), ex);
        update(WRKDownloadState.ERROR, -1);
    }

    @Override
    public void onCancelled(CancelledException cex) {
        update(WRKDownloadState.STOPPED, -1);
    }

    /**
     * Empty: the final state is already written by onSuccess, onError or onCancelled.
     */
    @Override
    public void onFinished() {
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    private boolean isStopped() {
        return isCancelled() || downloadInfo.getState().value() > WRKDownloadState.DOWNLOADING.value();
    }

    /**
     * progress 为 -1 时不改进度
     */
    private synchronized void update(WRKDownloadState state, int progress) {
        // Events that arrive before both a book and a manager are set are dropped.
        if (downloadInfo == null || downloadManager == null) {
            return;
        }
        downloadInfo.setState(state);
        if (progress >= 0) {
            downloadInfo.setProgress(progress);
        }
        try {
            // A DbException is logged and not rethrown, so the book object keeps its new state
            // even if it was not stored.
            downloadManager.updateDownloadInfo(downloadInfo);
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }
}
