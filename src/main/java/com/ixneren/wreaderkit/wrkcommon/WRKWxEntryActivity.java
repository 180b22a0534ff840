package com.ixneren.wreaderkit.wrkcommon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat calls back after a share: it hands its intent to the WeChat API and closes
 * once WeChat's answer (or a request) has been handled, or at once for an intent that is not
 * WeChat's. The app's package.wxapi.WXEntryActivity extends it.
 */
public class WRKWxEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, WRKServiceMgr.getAppMetaData(this, WRKCommon.WX_APP_ID), false);
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
