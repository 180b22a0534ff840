/*
 * Looks up this app's own PackageInfo and its version code, turning the lookup's checked exception
 * into an unchecked one.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 本应用的包信息
 */
public class PackageUtil {

    public static PackageInfo getAppPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 自己的包总是装着的
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVersionCode(Context context) {
        // Returns the integer version code, not the display version name.
        return getAppPackageInfo(context).versionCode;
    }
}
