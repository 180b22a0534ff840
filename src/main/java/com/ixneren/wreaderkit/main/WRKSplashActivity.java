/*
 * Runs the launch screen. Once external-storage write permission is granted, it points the folder
 * root at the book cache path, prepares the bundled web content, drops incomplete books, and then
 * opens either a guide page or the main page, both supplied by subclasses. The steps are chained
 * through mHandler messages: readyToStart posts EXTRACT or a delayed main-page switch; EXTRACT
 * runs UnzipTask, whose completion posts EXTRACT_DONE; EXTRACT_DONE picks the guide or main page
 * and records the installed version code. onCreate also starts WRKProcessService and calls
 * regToWx.
 */
package com.ixneren.wreaderkit.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixneren.wreaderkit.daemon.WRKProcessService;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkcontrols.WRKBaseActivity;
import com.ixneren.wreaderkit.wrkdb.WRKBook;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkdownload.WRKDownloadMgr;
import com.ixneren.wreaderkit.wrkdownload.WRKDownloadState;
import com.ixneren.wreaderkit.wrkutils.PackageUtil;
import com.ixneren.wreaderkit.wrkutils.SharedPreferencesUtils;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wreaderkit.wrkutils.WRKShareUtil;
import com.gallelio.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class WRKSplashActivity extends WRKBaseActivity {


    /**
     * Handler message codes, separate from WRKCommon.WRT_SWITCH_MAINACTIVITY (1000) and
     * WRT_SWITCH_GUIDACTIVITY (1001), which the handler also uses.
     */
    private static final int EXTRACT = 1048592;
    private static final int EXTRACT_DONE = 1048593;
    private static final int REQUEST_CODE_INSTALL = 1048594;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiUtil.setStatusBarMode(this, true);
        regToWx();
        Intent service = new Intent(this, WRKProcessService.class);
        startService(service);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isDoneAccept stops a later resume from running the startup chain again once it has been
        // handled; if the permission is still missing, nothing starts here.
        if (!isDoneAccept) {
            int checkResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                doAccept(WRKCommon.REQUEST_EXTERNAL_STORAGE, REQUEST_ACTION_DEFAULT);
            }
        }
    }

    private boolean isDoneAccept = false;
    @Override
    public void doAccept(int permissionCode, int action) {
        // The flag is set before the code check, so any call, even with another permission code,
        // stops onResume from retrying.
        isDoneAccept = true;
        if (permissionCode == WRKCommon.REQUEST_EXTERNAL_STORAGE) {

            String cacheBook = WRKFileUtil.getCacheBookPath();
            AppUtil.setGalleLioFolderRoot(cacheBook);

            enterHome();
        }
    }

    /**
     * correctBookData finishes within this call, before any message posted by readyToStart is
     * handled.
     */
    private void enterHome() {
        readyToStart();
        correctBookData();
    }

    private void readyToStart() {
        //程序更新或安装,删除是否显示导航页标志
        boolean isUpdate = CheckAppUpdate();
        // After an install or upgrade the guide flag is cleared, so the next EXTRACT_DONE shows
        // the guide again.
        if (isUpdate) {
            SharedPreferencesUtils.saveData(this, "wrt_pref", "guideshowed", null);
            SharedPreferencesUtils.saveData(this, "wrt_pref", "WRT_INSATLL_OR_UPDATE", null);
        }

        String isFirst = SharedPreferencesUtils.getData(this, "wrt_pref", "guideshowed", null);
        // With no guide flag the cache data folder is emptied. This runs synchronously before
        // EXTRACT is handled, so it never removes the h5.zip copy that unzip later writes there.
        if (isFirst == null || isFirst.length() < 1) {
            WRKFileUtil.deleteFolderFile(WRKFileUtil.getCacheDataPath(), true);
        }


        // Only the extraction path reaches EXTRACT_DONE, so only that path can open the guide or
        // save the version code; otherwise the main page opens after WRT_DELAY_TIME.
        if (isNeedUnzip()) {
            mHandler.sendEmptyMessage(EXTRACT);
        } else {
            //3秒后进入主页面
            mHandler.sendEmptyMessageDelayed(WRKCommon.WRT_SWITCH_MAINACTIVITY, WRKCommon.WRT_DELAY_TIME);
        }

    }

    private boolean CheckAppUpdate() {
        // A version code that was never saved reads as APP_VERSION_DEF_VALUE, so a fresh install
        // counts as an update unless its code equals that default.
        int localCode = SharedPreferencesUtils.getData(this, "wrt_pref", "app_version_code", WRKCommon.APP_VERSION_DEF_VALUE);
        int installCode = PackageUtil.getAppVersionCode(this);
        return localCode != installCode;
    }

    private boolean isNeedUnzip() {
        // An app/index.html under the H5 path marks a finished extraction; when it is absent,
        // extraction runs.
        File indexFile = new File(WRKFileUtil.getH5Path() + "/app", "index.html");
        return !indexFile.exists();
    }


    public abstract Intent switchMainPage();

    private void correctBookData() {
        // The download manager instance is obtained before the database is read; the returned
        // instance is not kept.
        WRKDownloadMgr.getInstance(getApplicationContext());
        WRKDBManager manager = WRKDBManager.getInstance(getApplicationContext());
        List<WRKBook> allBooks = manager.findAllBooks();
        if (allBooks != null) {
            // Every stored book whose state is not FINISHED is deleted; a null list or null
            // entries are skipped.
            for (WRKBook book : allBooks) {
                if (book != null) {
                    if (book.getState() != WRKDownloadState.FINISHED) {
                        manager.delBook(book);
                    }
                }
            }
        }
    }

    /**
     * Extracts h5.zip off the main thread, with a toast before and after. doInBackground catches
     * every exception, so EXTRACT_DONE is posted even when extraction throws.
     */
    public class UnzipTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(), "正在准备数据…", Toast.LENGTH_LONG).show();
        }


        @Override
        protected Object doInBackground(Object[] params) {
            try {
                unzip(WRKFileUtil.getH5Path());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Toast.makeText(getApplicationContext(), "准备就绪!", Toast.LENGTH_LONG).show();
            mHandler.sendEmptyMessage(EXTRACT_DONE);
        }
    }



    private void saveAppVersionCode() {
        int versionCode = PackageUtil.getAppVersionCode(this);
        SharedPreferencesUtils.saveData(this, "wrt_pref", "app_version_code", versionCode);
    }

    /**
     * Created on the thread that builds the activity, so messages are handled on the main thread,
     * where startActivity and finish are called.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WRKCommon.WRT_SWITCH_MAINACTIVITY:
                    startActivity(switchMainPage());
                    finish();
                    break;
                case WRKCommon.WRT_SWITCH_GUIDACTIVITY:
                    startActivity(switchGuidPage());
                    finish();
                    break;
                case EXTRACT:
                    // The three arguments reach doInBackground but are not read there.
                    new UnzipTask().execute(0,0,0);
                    break;
                case EXTRACT_DONE:
                    // isFirstEnter also sets the guide flag, so the guide appears only once per
                    // flag reset.
                    if (isFirstEnter(WRKSplashActivity.this, WRKSplashActivity.this.getClass().getName())) {
                        mHandler.sendEmptyMessageDelayed(WRKCommon.WRT_SWITCH_GUIDACTIVITY, WRKCommon.WRT_DELAY_TIME);
                    } else {
                        mHandler.sendEmptyMessage(WRKCommon.WRT_SWITCH_MAINACTIVITY);
                    }
                    // Storing the installed version here makes CheckAppUpdate return false on
                    // later launches of the same build.
                    saveAppVersionCode();
                    break;

            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before its delay ends opens no page.
        mHandler.removeCallbacksAndMessages(null);
    }

    private boolean isFirstEnter(Context context, String className) {
        // The class-name check passes for the caller here, since getClass().getName() is never
        // null or empty, so the result depends only on the guideshowed flag.
        if (context == null || className == null || "".equalsIgnoreCase(className)) return false;
        String isFirst = SharedPreferencesUtils.getData(this, "wrt_pref", "guideshowed", null);
        if (isFirst == null || isFirst.length() < 1) {
            SharedPreferencesUtils.saveData(this, "wrt_pref", "guideshowed", "1");
            return true;
        } else {
            return false;
        }
    }

    protected abstract Intent switchGuidPage();


    /**
     * Copies the h5.zip asset to a file in the cache data folder, because ZipFile reads from a
     * File. It then writes each entry under folderPath, creating directories and missing parent
     * folders as needed.
     */
    private void unzip(String folderPath) throws IOException {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        File zipname = new File(WRKFileUtil.getCacheDataPath(), "h5.zip");
        InputStream inputStream = this.getAssets().open("h5.zip");
        OutputStream os = new FileOutputStream(zipname);
        byte[] buffer = new byte[65536];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            os.write(buffer, 0, length);
        }
        os.close();
        inputStream.close();
        ZipFile zf = new ZipFile(zipname);
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            InputStream in = zf.getInputStream(entry);
            File desFile = new File(folderPath, entry.getName());
            if (entry.isDirectory()) {
                if (!desFile.exists()) {
                    desFile.mkdirs();
                }
            } else {
                File fileParentDir = desFile.getParentFile();
                if (!fileParentDir.exists()) {
                    fileParentDir.mkdirs();
                }
                OutputStream out = new FileOutputStream(desFile);
                buffer = new byte[65536];
                for (int readbyte = in.read(buffer); readbyte != -1; readbyte = in.read(buffer)) {
                    out.write(buffer, 0, readbyte);
                }
                out.close();
                in.close();
            }
        }
        zf.close();
    }


    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver ahead of lower-priority receivers for ordered
        // broadcasts of MESSAGE_RECEIVED_ACTION.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!TextUtils.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for REQUEST_CODE_INSTALL reruns the startup chain through enterHome; any
        // other result closes the splash.
        if (requestCode == REQUEST_CODE_INSTALL) {
            if (resultCode == RESULT_OK) {
                enterHome();
            } else {
                finish();
            }
        }
    }

    /**
     * Protected, so subclasses can replace the registration made through WRKShareUtil.
     */
    protected void regToWx() {
        WRKShareUtil.getInstance().regToWeiXin();
    }
}
