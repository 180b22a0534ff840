/*
 * An unbound service that does no work; START_STICKY asks the system to recreate it after killing
 * it, and binding returns null.
 */
package com.ixneren.wreaderkit.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动页开启的常驻服务: 被系统回收后重新拉起, 让进程(和推送)留在后台。
 */
public class WRKProcessService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
