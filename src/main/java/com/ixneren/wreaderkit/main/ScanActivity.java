package com.ixneren.wreaderkit.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * 扫码: shows the camera (the caller has the camera permission already) and, on the first code
 * decoded, finishes with RESULT_OK and the code's text as WRKCommon.RP_SCAN, handing back the
 * RP_FUNC and RP_PARAM extras it was started with.
 */
public class ScanActivity extends Activity implements BarcodeCallback {

    private DecoratedBarcodeView mBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mBarcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_view);
        mBarcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Intent data = new Intent();
        data.putExtra(WRKCommon.RP_SCAN, result.getText());
        data.putExtra(WRKCommon.RP_FUNC, getIntent().getStringExtra(WRKCommon.RP_FUNC));
        data.putExtra(WRKCommon.RP_PARAM, getIntent().getStringExtra(WRKCommon.RP_PARAM));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
