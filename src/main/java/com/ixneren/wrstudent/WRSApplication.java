/*
 * Application entry that runs the base kit's startup first, then sets the app directory name to
 * WRStudent.
 */
package com.ixneren.wrstudent;

import com.ixneren.wreaderkit.main.WRKApplication;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;

/**
 * 校园版本的应用入口
 */
public class WRSApplication extends WRKApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        WRKFileUtil.setAppDir("WRStudent");
    }
}
