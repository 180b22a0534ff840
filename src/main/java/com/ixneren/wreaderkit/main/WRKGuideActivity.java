/*
 * Shows a paged guide of full-screen images with a circle indicator, and moves on to the next
 * screen when a page button is pressed. Subclasses supply the image resource ids and the Intent to
 * open. The adapter calls clickButton, which starts that Intent and finishes this activity.
 */
package com.ixneren.wreaderkit.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.wrkcontrols.WRKCircleIndicator;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;

import java.util.ArrayList;

public abstract class WRKGuideActivity extends Activity implements WRKGuidePageAdapter.WRTGuidePageAdapterCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrtguide);
        SystemUiUtil.setStatusBarMode(this, true);
        ViewPager viewpager = findViewById(R.id.wrtguideviewpager);
        WRKCircleIndicator indicator = findViewById(R.id.wrtguideindicator);
        ArrayList<Integer> imageArray = getGuideImageArray();
        WRKGuidePageAdapter adapter = new WRKGuidePageAdapter(imageArray);
        adapter.setCallBack(this);
        viewpager.setAdapter(adapter);
        indicator.setViewPager(viewpager);
        viewpager.setCurrentItem(0);
        // With the limit equal to the page count, every page stays built, so each image is decoded
        // once rather than again on every swipe back.
        viewpager.setOffscreenPageLimit(imageArray.size());
    }

    protected abstract ArrayList<Integer> getGuideImageArray();

    @Override
    public void clickButton() {
        Intent intent = guideToHomePage();
        startActivity(intent);
        finish();
    }

    protected abstract Intent guideToHomePage();
}
