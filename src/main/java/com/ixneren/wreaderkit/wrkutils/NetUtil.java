/*
 * Runs HTTP requests through xUtils. requestData builds a query string with createRequestUrl and
 * maps the full URL to a file in the app cache directory. If that file was written less than two
 * seconds ago, it answers from the file; otherwise it fetches from the network and writes the
 * response to that file before calling back. getDataFromNetWithLabel skips the cache and echoes a
 * caller label. submitData sends headers and body parameters with any HTTP method and judges
 * success by the JSON code field. Each entry point takes its request headers as a separate map.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.os.AsyncTask;

import com.ixneren.wreaderkit.main.WRKApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @desc 网络请求的工具类
 */
public class NetUtil {

    public static final Class TAG = NetUtil.class;

    /**
     * 连接超时时间
     */
    private static final int CONNECT_TIME_OUT_LENGTH = 1500;

    /**
     * get 请求网络数据
     *
     * @param url         请求的url
     */

    public static void requestData(String url, TreeMap<String, String> urlParams, TreeMap<String, String> headerParams, JsonRequestCallback callback) {
        // 拼接请求路径
        String requestUrl = createRequestUrl(url, urlParams);
        // 判断是否缓存命中
        File cacheFile = getCacheFile(requestUrl);
        // A hit is read from disk on a background task. A miss goes to the network, and a
        // successful response refreshes this same file through cacheJson.
        if (chcheFileIsValid(cacheFile)) { // 缓存命中
            getDataFromCache(cacheFile, callback);
        } else { // 缓存未命中
            getDataFromNet(headerParams, requestUrl, callback);
        }
    }

    /**
     * 拼接请求的路径
     */
    private static String createRequestUrl(String url, TreeMap<String, String> params) {
        // Null or empty params return the URL untouched, with no '?' appended.
        if (params == null || params.isEmpty()) {
            return url;
        }
        // {"name": "space","gender":"boy"}
        // ?a=1&b=2
        StringBuffer sb = new StringBuffer();
        // TreeMap iterates keys in sorted order, so equal params always produce the same URL and
        // therefore the same cache file; for example {b=2, a=1} becomes a=1&b=2.
        for (String key : params.keySet()) {
            String value = null;
            try {
                // Values are trimmed and URL-encoded, while keys are only trimmed. A null value
                // throws a NullPointerException here, which the UnsupportedEncodingException catch
                // does not cover.
                value = URLEncoder.encode(params.get(key).trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append("&").append(key.trim()).append("=").append(value);
        }
        sb.deleteCharAt(0); //去掉第一个&符号
        // Expects url to carry no query yet; for example, a base URL with {a=1, b=2} becomes
        // base?a=1&b=2.
        url += "?" + sb.toString();
        return url;
    }

    /**
     * 获取缓存文件
     */
    private static File getCacheFile(String requestUrl) {
        File file = null;
        try {
            // The whole request URL, query included, is encoded into a single file name, so '/',
            // '?' and '&' become %-escapes and each distinct URL gets its own file.
            String fileName = URLEncoder.encode(requestUrl, "UTF-8");
            file = new File(WRKApplication.getContext().getCacheDir(), fileName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 判断缓存是否有效
     */
    private static boolean chcheFileIsValid(File cacheFile) {
        boolean isValid = false;
        if (cacheFile != null && cacheFile.exists()) {
            // Two seconds in milliseconds: a file written 1500 ms ago is a hit, while one written
            // 2500 ms ago is fetched again.
            long validExistTime = 1000 * 2; // 缓存认为有效时间
            long cacheFileExistTime = System.currentTimeMillis() - cacheFile.lastModified();
            if (cacheFileExistTime < validExistTime) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * 从缓存获取数据
     */

    private static void getDataFromCache(final File cacheFile, final JsonRequestCallback callback) {
        // AsyncTask reads the file off the main thread, and onPostExecute hands the text to the
        // callback on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(cacheFile));
                    StringBuffer sb = new StringBuffer();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    return sb.toString().trim(); // readLine added a "\n" the answer did not have
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(reader);
                }
                // Reached only after an exception, in which case the callback receives null
                // through onRequestFinish rather than onRequestError.
                return null;
            }

            @Override
            protected void onPostExecute(String json) {
                callback.onRequestFinish(json);
            }
        }.execute();

    }

    /**
     * 从网络获取数据
     */
    private static void getDataFromNet(TreeMap<String, String> params, final String requestUrl, final JsonRequestCallback jsonCallback) {
        // Here the map passed as params becomes request headers, not query parameters; the query
        // is already inside requestUrl.
        RequestParams entity = new RequestParams(requestUrl);
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                String param = params.get(key);
                if (param != null) {
                    entity.addHeader(key, param);
                }
            }
        }
        Callback.CommonCallback<String> myCallback = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Caching before notifying means an identical requestData call within two seconds
                // is served from the file just written.
                cacheJson(result, requestUrl);
                jsonCallback.onRequestFinish(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellation both map to the argument-less onRequestError, so the
                // caller cannot tell them apart.
                jsonCallback.onRequestError();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                jsonCallback.onRequestError();
            }

            @Override
            public void onFinished() {

            }
        };
        // No connect timeout is set on this path, unlike getDataFromNetWithLabel, so the xUtils
        // default applies.
        x.http().get(entity, myCallback);
    }


    /**
     * 缓存json数据
     */
    private static void cacheJson(String json, String requestUrl) {
        BufferedWriter bw = null;
        try {
            File cacheFile = getCacheFile(requestUrl);
            // FileWriter replaces any earlier content, so the cache holds only the latest response
            // for this URL.
            bw = new BufferedWriter(new FileWriter(cacheFile));
            bw.write(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(bw);
        }
    }

    /**
     * 以get的方式请求数据，回调时带回label
     */

    public static void getDataFromNetWithLabel(final String url, TreeMap<String, String> urlParams, TreeMap<String, String> headerParams, final
    JsonCallBackWithLabel callback, final int label) {
        final String requestUrl = createRequestUrl(url, urlParams);
        RequestParams entity = new RequestParams(requestUrl);
        // Only this entry point applies the 1500 ms connect timeout.
        entity.setConnectTimeout(CONNECT_TIME_OUT_LENGTH);
        if (headerParams != null) {
            Set<String> keySet = headerParams.keySet();
            for (String key : keySet) {
                String param = headerParams.get(key);
                if (param != null) {
                    entity.addHeader(key, param);
                }
            }
        }
        Callback.CommonCallback<String> myCallback = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The result is passed on without caching, so responses from here never feed the
                // requestData cache.
                callback.onRequestFinish(result, label);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The label given by the caller is echoed back, so one callback object can tell
                // several outstanding requests apart.
                callback.onRequestError(ex.getMessage(), label);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onRequestError(cex.getMessage(), label);
            }

            @Override
            public void onFinished() {
            }
        };
        x.http().get(entity,myCallback);
    }


    /**
     * 提交答案
     */
    public static void submitData(final String submitUrl, TreeMap<String, String> headerParams, TreeMap<String, String> dataParams, HttpMethod method, final SubmitAnswerCallBack callBack, final int label) {
        RequestParams entity = new RequestParams(submitUrl);

        // Unlike the GET paths, null header values are not filtered out here.
        if (headerParams != null && headerParams.size() > 0) {
            Set<String> keySet = headerParams.keySet();
            for (String key : keySet) {
                String value = headerParams.get(key);
                entity.addHeader(key, value);
            }
        }

        if (dataParams != null && dataParams.size() > 0) {
            Set<String> keySet = dataParams.keySet();
            for (String key : keySet) {
                // Each entry becomes its own body part declared as application/json, added in
                // sorted key order.
                entity.addBodyParameter(key, dataParams.get(key), "application/json");
            }
        }
        Callback.CommonCallback<String> myCallback = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success means a top-level code equal to 1; for example, {"code":0} reports
                    // false with the raw response as msg.
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        callBack.onSubmitFinish(true, result, label);
                    } else {
                        callBack.onSubmitFinish(false, result, label);
                    }

                } catch (JSONException e) {

                    // A body that is not JSON, or that lacks an integer code, is still reported as
                    // success.
                    callBack.onSubmitFinish(true, result, label);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors and cancellation report false, with the exception message as
                // msg.
                callBack.onSubmitFinish(false, ex.getMessage(), label);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callBack.onSubmitFinish(false, cex.getMessage(), label);
            }

            @Override
            public void onFinished() {
            }
        };
        // The caller-chosen HttpMethod sets the verb, so one method covers every kind of submit.
        x.http().request(method, entity, myCallback);
    }

    /**
     * Receives whether the submit counted as success, a message (the raw response or the exception
     * text) and the caller's label.
     */
    public interface SubmitAnswerCallBack {
        void onSubmitFinish(boolean isSuccess, String msg, int label);
    }
}
