/*
 * Starts the EPUB reader from either a plain file path or a JSON open option. For JSON input, the
 * book id is read and the file path is looked up through the download manager; otherwise the
 * string itself is the path and the book id stays null. The reader is started for a result with
 * the upload-read request code, so the calling activity gets the progress back when the reader
 * closes.
 */
package com.ixneren.wreaderkit.wrkreading;

import android.app.Activity;
import android.content.Intent;

import com.gallelio.activity.FolioActivity;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkdownload.WRKDownloadMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开阅读器。离开阅读器时的阅读进度以 WRKCommon.UPLOAD_READ_CODE(19) 回到调用的 activity。
 */
public class WRKReading {

    /**
     * @param bookInfoOrPath 书的文件路径, 或带 book_id 的 JSON(书的文件由下载管理按 id 找到)
     */
    public static void openEpub(FolioActivity.EpubSourceType type, String bookInfoOrPath, Activity activity) {
        String path = bookInfoOrPath;
        String bookId = null;
        try {
            // Parsing is the test for which form was given: a plain path throws JSONException
            // here, and the catch keeps path as given and bookId as null.
            JSONObject json = new JSONObject(bookInfoOrPath);
            bookId = json.getString(WRKCommon.BOOK_ID);
            path = WRKDownloadMgr.getInstance(activity).getBookPathfromOpenOption(bookInfoOrPath);
        } catch (JSONException e) {
            // 不是 JSON: 就是文件路径
        }
        Intent intent = new Intent(activity, FolioActivity.class);
        intent.putExtra(FolioActivity.INTENT_EPUB_SOURCE_TYPE, type);
        intent.putExtra(FolioActivity.INTENT_EPUB_SOURCE_PATH, path);
        // For the path form bookId is null, so the reader receives a null book id extra.
        intent.putExtra(FolioActivity.INTENT_BOOK_ID, bookId);
        activity.startActivityForResult(intent, WRKCommon.UPLOAD_READ_CODE);
    }
}
