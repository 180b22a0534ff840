/*
 * Keeps a static application Context, set in onCreate, and a list of open activities that exit
 * finishes together.
 */
package com.ixneren.wreaderkit.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.xutils.x;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：初始化 xutils 与推送，记下打开的页面以便退出时一起关闭。
 * 文件夹由子类在 onCreate 之后设置（WRKFileUtil.setAppDir），这里不建路径。
 */
public class WRKApplication extends Application {

    private static Context context;

    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
        JPushInterface.init(this);
    }

    public static Context getContext() {
        // Null until onCreate has run.
        return context;
    }

    public void addActivity(Activity activity) {
        // 已销毁的页面不必再留着
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            // Pruning on each add stops finished activities from piling up in the list;
            // isDestroyed needs API 17.
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
        activities.add(activity);
    }

    /**
     * 关闭所有记下的页面
     */
    public void exit() {
        for (Activity activity : activities) {
            // finish only asks the activity to close, so the list is cleared right away rather
            // than when each activity is destroyed.
            activity.finish();
        }
        activities.clear();
    }
}
