package com.ixneren.wreaderkit.wrkutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixneren.wreaderkit.wrkcommon.WRKCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片的下载与缩略图
 */
public class BitmapUtil {

    /**
     * 缩略图最长边（px）
     */
    private static final int THUMB_MAX_SIDE = 200;

    /**
     * 在后台线程把 url 的图片存到 savePath（失败时不留下文件）
     */
    public static void saveBitmapfromURL(final String url, final String savePath) {
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                File file = new File(savePath);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // A reply other than 200 returns before the output file is opened, so
                        // nothing is written.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return;
                        }
                        // Both streams close when the block ends, even if the copy throws; the
                        // catch below then removes the partial file.
                        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        }
                    } finally {
                        // The connection is released whether the copy succeeds, returns early or
                        // throws.
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
        }.start();
    }

    /**
     * 把 fileUrl（file://…）的图片缩小后存成 JPEG 放进图片缓存
     *
     * @return 缩略图的 file://… 地址；图片读不出来时返回 fileUrl
     */
    public static String createThumbnailBitmap(String fileUrl) {
        String path = WRKCommon.getFileUrl(fileUrl);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // This first pass reads only the image size; the sizes are not positive when the file is
        // not a decodable image, which the next check catches.
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            return fileUrl;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more would still leave at least 200 px. For
        // example, a long side of 1000 goes to 2 (500), then to 4 (250), and stops there, since
        // 1000/8 = 125 < 200.
        while (longSide / (options.inSampleSize * 2) >= THUMB_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap sampled = BitmapFactory.decodeFile(path, options);
        if (sampled == null) {
            return fileUrl;
        }
        // The sampled image can still be nearly twice the limit, so it is scaled exactly: a 250 px
        // long side gives a scale of 0.8. Images already under 200 px keep scale 1 and are not
        // enlarged, and Math.max(1, …) keeps very thin images at least one pixel wide.
        float scale = Math.min(1f, (float) THUMB_MAX_SIDE / Math.max(sampled.getWidth(), sampled.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(sampled,
                Math.max(1, Math.round(sampled.getWidth() * scale)), Math.max(1, Math.round(sampled.getHeight() * scale)), true);
        File out = new File(WRKFileUtil.getCacheImagePath(), "thumb_" + WRKFileUtil.getRandomFileName() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            e.printStackTrace();
            return fileUrl;
        }
        // The file name is random, so repeated calls for the same image create separate files.
        return WRKCommon.FILE_HEADER + out.getPath();
    }
}
