/*
 * Chooses the screen that follows the splash from a stored login flag: WRSMainActivity when logged
 * in, otherwise WRSWebActivity to log in. The guide page is supplied as WRSGuideActivity.
 */
package com.ixneren.wrstudent.main;

import android.content.Intent;

import com.ixneren.wreaderkit.main.WRKSplashActivity;
import com.ixneren.wreaderkit.wrkutils.SharedPreferencesUtils;

/**
 * 校园版本的起始页
 * 主要是判断User是否登录成功，如果登录成功则直接进入App的首页，如果没有则进入到webView登录页面
 */
public class WRSSplashActivity extends WRKSplashActivity {
    @Override
    public Intent switchMainPage() {
        // With nothing stored the default "login_out" applies, so a fresh install goes to the web
        // page; the match below ignores case.
        String loginState = SharedPreferencesUtils.getData(this,"service_pref","login_label","login_out");
        Class<?> targetClass;
        if("login_in".equalsIgnoreCase(loginState)){
            //已经登录，因此可以直接进入首页
            targetClass = WRSMainActivity.class;
        }else{
            //未登录成功，那么这直接进入web页面，完成登录操作
            targetClass = WRSWebActivity.class;
        }
        return new Intent(this, targetClass);
    }

    @Override
    protected Intent switchGuidPage() {
        return new Intent(this,WRSGuideActivity.class);
    }
}
