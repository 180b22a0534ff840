/*
 * Supplies the guide screen's images and decides where it leads: with a stored user identifier to
 * the home tabs, without one to the web page.
 */
package com.ixneren.wrstudent.main;

import android.content.Intent;

import com.ixneren.wreaderkit.main.WRKGuideActivity;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wrstudent.R;

import java.util.ArrayList;

/**
 * App初次登陆的引导页面
 */
public class WRSGuideActivity extends WRKGuideActivity {
    @Override
    protected Intent guideToHomePage() {
        String identifier = WRKServiceMgr.getUserInfoDetail(this,"identifier");
        Intent intent;
        // A null identifier and an empty one both count as having no user.
        if(null == identifier || identifier.length() < 1){
            intent = new Intent(this, WRSWebActivity.class);
        }else{
            intent = new Intent(this,WRSMainActivity.class);
        }
        return intent;
    }

    @Override
    protected ArrayList<Integer> getGuideImageArray() {
        // Three drawables, handed to the base class in this order.
        ArrayList<Integer> imageList = new ArrayList<>();
        imageList.add(R.drawable.guide_0);
        imageList.add(R.drawable.guide_1);
        imageList.add(R.drawable.guide_2);
        return imageList;
    }

}
