/*
 * Builds every app folder path under the external storage root plus the appDir set at startup,
 * creating the folder each time a path is requested. It also offers recursive delete, size and
 * copy helpers and a size formatter. The path getters depend on setAppDir having run first, and
 * the book getters put a fixed file name inside a folder per book id.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * 应用的文件夹与文件操作。所有文件夹都在外部存储的 /appDir 下，每次取路径时建好：
 * data（数据库）、cache/data、cache/data/h5（网页，随 cache/data 在安装或更新时删掉，好重新解压）、
 * cache/image、cache/download、cache/book（阅读器缓存）、
 * books/&lt;书的 id&gt;（书和封面，删书时整个删掉）。
 */
public class WRKFileUtil {

    /**
     * Null until setAppDir runs; makeDir joins it into every path.
     */
    private static String appDir;

    /**
     * 外部存储下本应用的文件夹名（Application 启动时设置）
     */
    public static void setAppDir(String dir) {
        appDir = dir;
    }

    public static String getDataRootPath() {
        return makeDir("data");
    }

    public static String getH5Path() {
        return makeDir("cache/data/h5");
    }

    public static String getCacheDataPath() {
        return makeDir("cache/data");
    }

    public static String getCacheImagePath() {
        return makeDir("cache/image");
    }

    public static String getCacheDownloadPath() {
        return makeDir("cache/download");
    }

    /**
     * 以 "/" 结尾，调用方直接接书的 id
     */
    public static String getCacheBookPath() {
        // Callers append the id directly, e.g. getCacheBookPath() + id gives .../cache/book/id.
        return makeDir("cache/book") + File.separator;
    }

    public static String getBookDataPath() {
        return makeDir("books");
    }

    public static String getBookPathByID(String bookId) {
        // The per-book folder is created here, so writing book.epub afterwards needs no mkdirs.
        return makeDir("books/" + bookId) + File.separator + "book.epub";
    }

    public static String getBookCoverByID(String bookId) {
        return makeDir("books/" + bookId) + File.separator + "cover.jpg";
    }

    public static String getRandomFileName() {
        // Gives 32 hex characters: the UUID text without its four dashes.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 删除 path 下的所有文件和文件夹；deleteRootToo 为 true 时连 path 本身也删除
     */
    public static void deleteFolderFile(String path, boolean deleteRootToo) {
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, so a file skips the loop and is
        // removed only when deleteRootToo is true.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted depth first, each along with its own folder, because
                // File.delete fails on a folder that is not empty.
                deleteFolderFile(child.getPath(), true);
            }
        }
        if (deleteRootToo) {
            file.delete();
        }
    }

    /**
     * 删除文件（或整个文件夹）
     */
    public static void deleteFile(File file) {
        deleteFolderFile(file.getPath(), true);
    }

    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // A null list means a plain file, or a missing path whose length is 0, so its own length
        // is the size; folders add up their children recursively.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * 如 0B、512B、1.50KB、2.00MB、1.20GB
     */
    public static String formatFileSizeToString(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 把 source 复制到 target（覆盖）
     */
    public static void fileChannelCopy(File source, File target) {
        // Both channels are closed at the end of the block.
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(target).getChannel()) {
            long done = 0;
            while (done < in.size()) {
                // transferTo may move fewer bytes than asked, so the loop continues from the new
                // offset until the whole source size has been copied.
                done += in.transferTo(done, in.size() - done, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String makeDir(String sub) {
        // getExternalStorageDirectory is the shared external storage root, and appDir plus sub is
        // created beneath it.
        File dir = new File(Environment.getExternalStorageDirectory(), appDir + File.separator + sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
