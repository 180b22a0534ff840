/*
 * Turns a file or content Uri from a picker, camera or crop into a filesystem path. file: Uris
 * give their path. Document Uris from the external storage and media providers are mapped through
 * their document id, and any other content Uri is queried for its data column. Unsupported
 * schemes, providers and lookups give null.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 选文件、拍照、裁剪返回的 Uri 转成文件路径
 */
public class WRKSelectPath {

    /**
     * file: 直接取路径；content:（包括系统文件选择器的文档）查出文件路径；查不到时返回 null
     */
    public static String getPathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // Document Uris exist only from 4.4 on, so older versions skip this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // 文档 id 形如 "primary:DCIM/a.jpg"、"image:42"
            String[] docId = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Splitting with a limit of 2 keeps any later colons in the second part, e.g.
            // "primary:a:b" gives "primary" and "a:b".
            if (docId.length < 2) {
                return null;
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a known root; other volume ids give null. For
                // example, primary:DCIM/a.jpg becomes the external root plus /DCIM/a.jpg.
                return "primary".equalsIgnoreCase(docId[0])
                        ? Environment.getExternalStorageDirectory() + "/" + docId[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The type before the colon picks the media table and the part after it is the row
                // id looked up there, e.g. image:42 queries the images table for _id 42.
                Uri table;
                if ("image".equals(docId[0])) {
                    table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(docId[0])) {
                    table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(docId[0])) {
                    table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryDataColumn(context, table, MediaStore.MediaColumns._ID + "=?", new String[]{docId[1]});
            }
            // Documents from any other provider are not resolved.
            return null;
        }
        // Plain content Uris, such as direct media store Uris, are queried as they are.
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Try-with-resources closes the cursor and allows it to be null, which the next check
        // handles.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            // 提供者没有 _data 列
            e.printStackTrace();
        }
        return null;
    }
}
