/*
 * Static launchers that build an Intent and start it from the given activity; all except
 * openNativeWindow use startActivityForResult with a WRKCommon request code, and file URIs meant
 * for other apps go through shareUri first.
 */
package com.ixneren.wreaderkit.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ixneren.wreaderkit.main.ScanActivity;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;

import java.io.File;

/**
 * 打开其他界面的静态方法(新网页窗口、相机、扫码、相册、裁剪), 结果按 WRKCommon 的请求码回到 activity。
 */
public class WRKOpenActivityUtil {

    /**
     * 新开一个网页窗口, url 作为 action 传入。
     */
    public static void openNativeWindow(String url, Activity activity) {
        Intent intent = new Intent(activity, WRKWebActivity.class);
        intent.setAction(url);
        activity.startActivity(intent);
    }

    /**
     * 拍照, 照片存到 图片缓存目录/fileName。
     */
    public static void openCamara(String fileName, Activity activity) {
        File file = new File(WRKFileUtil.getCacheImagePath(), fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the photo to this file, so the result should be
        // read from the file rather than from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(Uri.fromFile(file), activity));
        // These grants let the camera app write through the content URI that shareUri returns on
        // Android 7.0 and later.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, WRKCommon.CAMERA_REQUEST_CODE);
    }

    /**
     * 扫码, 回调用的 js 函数和参数原样带回。
     */
    public static void openScanCamera(String jsFunc, String jsParam, Activity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        // ScanActivity copies both extras into its result, so the REQ_SCAN handler gets them back
        // along with the scanned text.
        intent.putExtra(WRKCommon.RP_FUNC, jsFunc);
        intent.putExtra(WRKCommon.RP_PARAM, jsParam);
        activity.startActivityForResult(intent, WRKCommon.REQ_SCAN);
    }

    /**
     * 从相册选一张图片。
     */
    public static void openImagePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, WRKCommon.IMAGE_UNSPECIFIED);
        activity.startActivityForResult(intent, WRKCommon.ALBUM_REQUEST_CODE);
    }

    /**
     * 裁剪图片 src, 结果写到 out。
     */
    public static void openCropActivity(Uri src, Uri out, Activity activity) {
        // Converted once, so EXTRA_OUTPUT and the clip data carry the same URI.
        Uri outUri = shareUri(out, activity);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(shareUri(src, activity), WRKCommon.IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // A false return-data asks for the cropped image to be written to EXTRA_OUTPUT instead of
        // being returned as a bitmap in the result.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // 输出地址也要授权写
        intent.setClipData(ClipData.newRawUri(null, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, WRKCommon.CROP_REQUEST_CODE);
    }

    /**
     * Android 7.0 起不能把 file:// 交给别的应用, 换成本应用 FileProvider(authority 即包名)的地址。
     */
    private static Uri shareUri(Uri uri, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(uri.getScheme())) {
            // This needs a FileProvider declared with the package name as its authority and a path
            // that covers the file; otherwise getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(activity, activity.getPackageName(), new File(uri.getPath()));
        }
        return uri;
    }
}
