/*
 * On creation, asks the server whether a newer build exists and, when told so, walks the user
 * through updating. A non-cancelable dialog lists the update log, and its button starts a download
 * shown in a progress dialog. The finished file is copied into the cache download folder under a
 * name built from the version, and then the system installer is launched. No layout is ever set,
 * so the activity shows only these dialogs. It finishes itself when the download fails or the
 * installer returns anything but RESULT_OK; offline, a failed request or any answer other than yes
 * stops the flow silently.
 */
package com.ixneren.wreaderkit.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.DensityUtils;
import com.ixneren.wreaderkit.wrkutils.NetUtil;
import com.ixneren.wreaderkit.wrkutils.Network;
import com.ixneren.wreaderkit.wrkutils.PackageUtil;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 启动时检查版本更新，需要时下载并安装新版本
 */

public class WRKHomeActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult in installApk and matched in onActivityResult;
     * both places must use the same value.
     */
    private static final int REQUEST_CODE_INSTALL = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs on every creation, including recreation after a configuration change, so
        // a rotation sends the request again.
        checkUpdateFromServer();
    }

    /**
     * 监测版本
     *
     */
    private void checkUpdateFromServer() {
        boolean isConnected = Network.isConnected(WRKHomeActivity.this);
        if (isConnected) {
            String updateURL = WRKServiceMgr.getHost(this) + "/rq/api/app/update";
            TreeMap<String, String> dataParam = new TreeMap<>();
            String updateJson = getLocalAppUpdateJson();
            // The whole device description goes as one JSON string under the DATA key.
            dataParam.put("DATA", updateJson);

            TreeMap<String, String> headerParams = new TreeMap<>();
            // The signature and its expiry come back in a SparseArray keyed by WRKCommon.SIGN and
            // SIGN_EXP and are sent as the two IXNEREN headers.
            SparseArray<String> signMap = WRKServiceMgr.getSignAndSignExp("/api/app/update");
            headerParams.put("IXNEREN_SIGN", signMap.get(WRKCommon.SIGN));
            headerParams.put("IXNEREN_SIGN_EXP", signMap.get(WRKCommon.SIGN_EXP));

            NetUtil.submitData(updateURL, headerParams, dataParam, HttpMethod.POST, new NetUtil.SubmitAnswerCallBack() {
                @Override
                public void onSubmitFinish(boolean isSuccess, String result, int responseCode) {
                    if (isSuccess) {
                        try {
                            // A missing key makes getString throw; the outer catch swallows that,
                            // so an incomplete answer shows no dialog.
                            JSONObject jsonObject = new JSONObject(result);
                            //yes|no
                            String update = jsonObject.getString("update");
                            //版本号
                            String newVersionName = jsonObject.getString("new_version_name");
                            //下载地址
                            String appDownloadUrl = jsonObject.getString("app_url");
                            //更新日志
                            String updateLog = jsonObject.getString("update_log");
                            // Stays null when update_log is not JSON array text, for example a
                            // plain sentence; showUpdateDialog then shows its default description
                            // instead of a list.
                            JSONArray logArray = null;
                            //防止后台只加了一条更新日志而没有加[]
                            try {
                                logArray = new JSONArray(updateLog);
                            } catch (Exception e) {
                            }

                            //需要更新
                            if ("yes".equalsIgnoreCase(update)) {
                                // Matching ignores case, so "YES" or "Yes" also opens the dialog;
                                // any other value leaves the activity with nothing shown.
                                showUpdateDialog(newVersionName, appDownloadUrl, logArray);
                            }


                        } catch (Exception e) {
                        }
                    }
                }
            }, 0);
        }
    }

    /**
     * 获得地版本数据
     *
     * @return
     */
    private String getLocalAppUpdateJson() {
        // The result looks like {"app_key":package
        // name,"version_code":12,"os":"Android","device":"phone"}; if a put throws JSONException,
        // the keys added before it are still sent.
        JSONObject object = new JSONObject();
        try {
            //具体判断一下，包配置中APP_TYPE多少，device
            object.put("app_key", PackageUtil.getAppPackageInfo(this).packageName);
            object.put("version_code", PackageUtil.getAppPackageInfo(this).versionCode);
            object.put("os", "Android");
            String appType =
                    WRKServiceMgr.getAppMetaData(getApplicationContext(), "APP_TYPE");
            // device is "pad" when the APP_TYPE meta-data value contains "HD" anywhere, matched
            // case-sensitively, and "phone" otherwise.
            boolean isPad = appType.contains("HD");
            object.put("device", isPad ? "pad" : "phone");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 显示更新的对话框
     *
     * @param newVersionNames
     * @param downloadUrls
     * @param updateLog
     */
    private void showUpdateDialog(final String newVersionNames, final String downloadUrls, JSONArray
            updateLog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is created before its view so the click listener below can capture it and
        // dismiss it.
        final AlertDialog dialog = builder.create();
        // Back presses and taps outside the dialog cannot close it.
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.app_update_view, null);
        TextView newVersion = view.findViewById(R.id.new_version_name);
        TextView update = view.findViewById(R.id.update);
        FrameLayout updateDesc = view.findViewById(R.id.update_desc);
        // Relies on update_desc holding the default description as child 0 and the list container
        // as child 1; swapping them in the layout swaps the two cases.
        if (null == updateLog || updateLog.length() == 0) {
            updateDesc.getChildAt(0).setVisibility(View.VISIBLE);
            updateDesc.getChildAt(1).setVisibility(View.INVISIBLE);
        } else {
            //有更新说明，隐藏默认的
            updateDesc.getChildAt(0).setVisibility(View.INVISIBLE);
            updateDesc.getChildAt(1).setVisibility(View.VISIBLE);
            LinearLayout updatePoints = view.findViewById(R.id.update_points);
            // Each entry becomes its own TextView with a 5 dp top margin, the x14_sp size in
            // pixels and color #333333; an entry that getString cannot read is skipped without
            // stopping the loop.
            for (int i = 0; i < updateLog.length(); i++) {
                try {
                    String logPoint = updateLog.getString(i);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                            .WRAP_CONTENT, ViewGroup
                            .LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = DensityUtils.dp2px(this, 5);
                    TextView textView = new TextView(this);
                    textView.setText(logPoint);
                    textView.setLayoutParams(layoutParams);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimensionPixelSize(R.dimen.x14_sp));
                    textView.setTextColor(Color.parseColor("#333333"));
                    textView.requestLayout();
                    updatePoints.addView(textView);
                } catch (Exception e) {
                }
            }
        }
        newVersion.setText(newVersionNames);
        // Dismisses first, then starts the download, which opens its own progress dialog.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //下载apk
                downloadApk(downloadUrls, newVersionNames);
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * 下载apk
     *
     * @param downloadUrls    下载地址
     * @param newVersionNames 新版本名称
     */
    private void downloadApk(String downloadUrls, final String newVersionNames) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout
                .download_progress_view, null);
        final TextView downlaodPrecent = view.findViewById(R.id.download_precent);
        final TextView downlaodProgress = view.findViewById(R.id.download_progress);
        final TextView maxProgress = view.findViewById(R.id.max_progress);
        final ProgressBar downlaodProgressBar = view.findViewById(R.id.download_progressbar);
        dialog.setView(view);
        RequestParams entity = new RequestParams(downloadUrls);
        x.http().get(entity, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // The progress dialog appears only once the transfer starts, not while the request
                // is waiting.
                dialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Byte counts are cast to int for the ProgressBar, which holds sizes up to
                // 2147483647 bytes.
                downlaodProgressBar.setMax((int) total);
                downlaodProgressBar.setProgress((int) current);
                // %6.4s formats the megabyte double as a string cut to 4 characters and padded to
                // width 6: 3,000,000 bytes is 2.86102294921875 MB, shown as "  2.86M".
                downlaodProgress.setText(String.format("%6.4sM", current * 1d / 1024 / 1024));
                maxProgress.setText(String.format("%6.4sM", total * 1d / 1024 / 1024));
                // An integer percentage rounded down: 3,000,000 of 10,000,000 bytes gives 30,
                // shown as "30%".
                long precent = current * 100 / total;
                downlaodPrecent.setText(String.valueOf(precent).concat("%"));
            }

            @Override
            public void onSuccess(File result) {
                Toast.makeText(getApplicationContext(), "下载成功！", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                if (null != result) {
                    String filePathAndName = "download.apk";
                    if (newVersionNames != null) {
                        // Dots become underscores, so version "2.1.0" is saved as "2_1_0.apk".
                        filePathAndName = newVersionNames.replace(".", "_") + ".apk";
                    }
                    String filePath = WRKFileUtil.getCacheDownloadPath()
                            + "/" + filePathAndName;
                    final File file = new File(filePath);
                    // An older file with the same name is removed before the copy writes the new
                    // one.
                    if (file.exists()) {
                        file.delete();
                    }
                    // The installer gets the cache copy, not the file xUtils returned.
                    WRKFileUtil.fileChannelCopy(result, file);
                    //安装apk
                    installApk(file);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                // A failed download closes the activity, leaving no update prompt behind.
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 安装apk
     *
     * @param file
     */
    private void installApk(File file) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String pakageName = PackageUtil.getAppPackageInfo(this).packageName;
            // The authority is the package name, so the manifest's FileProvider entry must declare
            // that same authority and cover the cache download path, or getUriForFile throws
            // IllegalArgumentException.
            apkUri = FileProvider.getUriForFile(this, pakageName, file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // The installer's result comes back to onActivityResult under REQUEST_CODE_INSTALL.
        startActivityForResult(install, REQUEST_CODE_INSTALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //安装取消了，关闭应用
        if (REQUEST_CODE_INSTALL == requestCode) {
            // Any result other than RESULT_OK, including a cancelled install, closes the activity.
            if (Activity.RESULT_OK != resultCode) {
                finish();
            }
        }
    }
}
