/*
 * Sends user data to servers. upload posts each file the web page names to the upload service, one
 * at a time, and reports an id per file. uploadReadProgress saves a book position to the local
 * database, then posts it to the reader service once a valid token is confirmed. The upload
 * address comes from the web-registered preference, with the storage host as fallback, and the
 * token from WRKServiceMgr goes in a header on each request. The only state is the lazily created
 * singleton.
 */
package com.ixneren.wreaderkit.wrkupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkcommon.WRKJOSNObject;
import com.ixneren.wreaderkit.wrkdb.WRKBookProgress;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkutils.ApiManager;
import com.ixneren.wreaderkit.wrkutils.NetUtil;
import com.ixneren.wreaderkit.wrkutils.SharedPreferencesUtils;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 上传: 网页选的文件(上传服务)和阅读进度(本地库 + 阅读服务)。
 */
public class WRKUploadMgr {

    private static final String TAG = "WRKUploadMgr";
    private static WRKUploadMgr instance;

    private WRKUploadMgr() {
    }

    /**
     * Synchronized so that two threads calling at the same moment still share one instance.
     */
    public static synchronized WRKUploadMgr getInstance() {
        if (instance == null) {
            instance = new WRKUploadMgr();
        }
        return instance;
    }

    /**
     * 同步上传网页给出的文件(须在工作线程调用)。
     * 参数 {"filelist":["file:///…/a.jpg", …]}; 每个文件单独以 multipart(字段 "file")POST 到上传服务,
     * 服务答 {"id":…}。返回给网页 {"filelist":[{"originalpath":原路径,"resID":id}, …]}, 失败的文件 resID 为 ""。
     */
    public String upload(Context ctx, String json) {
        JSONArray result = new JSONArray();
        try {
            // A malformed argument or a missing filelist key jumps to the catch, and the answer is
            // then an empty filelist; an exception partway through keeps the items already added.
            JSONArray files = new JSONObject(json).getJSONArray(WRKJOSNObject.KEY_FILELIST);
            // Same preferences file name as WRKServiceMgr uses, so an upload address saved through
            // setService is found here.
            String url = SharedPreferencesUtils.getData(ctx, "service_pref", WRKCommon.SERVICE_UPLOAD_NAME, null);
            if (TextUtils.isEmpty(url)) {
                url = WRKServiceMgr.getStorageURL(ctx) + "/api/upload";
            }
            // Read once, so every file in the batch is sent with the same token.
            String token = WRKServiceMgr.getToken(ctx);
            for (int i = 0; i < files.length(); i++) {
                String path = files.getString(i);
                JSONObject item = new JSONObject();
                item.put(WRKJOSNObject.KEY_ORIPATH, path);
                // postFile returns "" on any failure instead of throwing, so one bad file does not
                // stop the rest of the list.
                item.put(WRKJOSNObject.KEY_RESID, postFile(url, token, new File(WRKCommon.getFileUrl(path))));
                result.put(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "upload: " + e.getMessage());
        }
        JSONObject root = new JSONObject();
        try {
            root.put(WRKJOSNObject.KEY_FILELIST, result);
        } catch (JSONException e) {
            Log.e(TAG, "upload: " + e.getMessage());
        }
        return root.toString();
    }

    // 上传一个文件, 返回服务给的 id, 失败返回 ""
    private String postFile(String url, String token, File file) {
        RequestParams params = new RequestParams(url);
        params.addHeader(WRKCommon.IXNEREN_TOKEN, token);
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        try {
            // postSync blocks the calling thread until the reply arrives, which is why upload must
            // run on a worker thread.
            String answer = x.http().postSync(params, String.class);
            // optString gives "" when the reply has no id, the same result as a failed request;
            // catching Throwable also covers a reply that is not JSON.
            return new JSONObject(answer).optString("id");
        } catch (Throwable e) {
            Log.e(TAG, "upload " + file + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * 记下阅读进度: 存本地库, 再 POST {"book_id","chapter_id","paragraph_id"} 到
     * 阅读服务 /api/user/{identifier}/reads。没有书 id 时不记。
     */
    public void uploadReadProgress(final Context ctx, String bookId, String chapterId, String paragraphId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        WRKBookProgress progress = new WRKBookProgress();
        progress.setBookid(bookId);
        progress.setChapterid(chapterId);
        progress.setParagraphid(paragraphId);
        // Saved locally before any network step, so the position is kept even when there is no
        // valid token or the post fails.
        WRKDBManager.getInstance(ctx).saveOrModifyBookProgress(progress);

        final JSONObject body = new JSONObject();
        try {
            body.put(WRKCommon.BOOK_ID, bookId);
            body.put(WRKCommon.CHAPTER_ID, chapterId);
            body.put(WRKCommon.PARAGRAPH_ID, paragraphId);
        } catch (JSONException e) {
            Log.e(TAG, "uploadReadProgress: " + e.getMessage());
        }
        // The post is sent only if the callback reports a token that is present, matches userinfo
        // and has not expired; otherwise the local save is all that happens.
        WRKServiceMgr.requestTokenWithCallback(ctx, new TokenRequestCallback() {
            @Override
            public void requestTokenResult(boolean isSuccess, String token) {
                if (!isSuccess) {
                    return;
                }
                // The URL is built by concatenation, e.g. reader host H and identifier u1 give H +
                // API_USER + "u1" + USER_READS; an empty identifier leaves nothing between the two
                // path parts.
                String url = WRKServiceMgr.getReaderServiceURL(ctx) + ApiManager.API_USER
                        + WRKServiceMgr.getUserInfoDetail(ctx, "identifier") + ApiManager.USER_READS;
                TreeMap<String, String> headers = new TreeMap<>();
                headers.put(WRKCommon.IXNEREN_TOKEN, token);
                headers.put(WRKCommon.CONTENT_TYPE, "application/json");
                TreeMap<String, String> params = new TreeMap<>();
                // The JSON body is handed to NetUtil as the single SUBMIT_DATA parameter, next to
                // the JSON content-type header.
                params.put(WRKCommon.SUBMIT_DATA, body.toString());
                NetUtil.submitData(url, headers, params, HttpMethod.POST, new NetUtil.SubmitAnswerCallBack() {
                    @Override
                    public void onSubmitFinish(boolean isSuccess, String msg, int label) {
                        if (!isSuccess) {
                            Log.e(TAG, "uploadReadProgress: " + msg);
                        }
                    }
                }, 0);
            }
        });
    }
}
