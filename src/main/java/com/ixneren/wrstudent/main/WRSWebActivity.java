/*
 * Web entry page of the student app that routes the page's requests to native screens. These are
 * the home tabs, the task list, test editing, the book shelf, or another instance of itself for a
 * new URL.
 */
package com.ixneren.wrstudent.main;

import android.content.Intent;
import android.os.Bundle;

import com.ixneren.wreaderkit.home.WRKWebActivity;
import com.ixneren.wrstudent.reader.WRSBookShelfActivity;
import com.ixneren.wrstudent.task.WRSOperateTaskActivity;
import com.ixneren.wrstudent.task.WRSTaskListActivity;

/**
 * 校园版本的第一入口页面WebView
 *
 */
public class WRSWebActivity extends WRKWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 进入主页
     */
    @Override
    public void openMainBlock() {
        Intent intent = new Intent(this, WRSMainActivity.class);
        startActivity(intent);
        // Finished so that Back from the home tabs does not return to this page.
        finish();
    }

    /**
     * 进入测试列表Activity
     */
    @Override
    public void openTaskModule() {
        // Runs the base class's handling before opening the task list.
        super.openTaskModule();
        startActivity(new Intent(this, WRSTaskListActivity.class));
    }

    /**
     * 重写打开新页面
     *
     */
    @Override
    public void openNewWindow(String url) {
        Intent it = new Intent();
        // Started from the application context, which has no task, so NEW_TASK is required; the
        // URL travels as the action.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setAction(url);
        it.setClass(getApplicationContext(), WRSWebActivity.class);
        getApplicationContext().startActivity(it);
    }

    /**
     * 进入测试编辑Activity
     *
     * @param resourceId 测试id
     */
    @Override
    public void openTestBlock(String resourceId) {
        Intent intent = new Intent(this, WRSOperateTaskActivity.class);
        // Opens the same screen the push receiver opens, but keyed as resource_id here, while the
        // receiver uses task_id.
        intent.putExtra("resource_id", resourceId);
        startActivity(intent);
    }

    @Override
    public void openBookShelfBlock(String bookShelf) {
        Intent intent = new Intent(this, WRSBookShelfActivity.class);
        // True only for "reads" in any case: "READS" gives true, while null or "books" give false.
        intent.putExtra("reads",("reads".equalsIgnoreCase(bookShelf)));
        startActivity(intent);
    }
}
