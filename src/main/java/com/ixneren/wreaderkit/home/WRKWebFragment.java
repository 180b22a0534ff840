/*
 * Fragment version of the WRKWebCore host, where the start URL is the fragment's tag. After the
 * view is created, it registers a local receiver for scan results, builds webCore on the inflated
 * WebView and loads the URL. It also handles runtime permissions for webCore. requestPermission
 * remembers the caller's action and asks for storage, camera or audio access.
 * onRequestPermissionsResult then hands the granted request code and that action back through
 * doAccept, or shows the PermissionManager dialog when access is refused.
 */
package com.ixneren.wreaderkit.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkutils.PermissionManager;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;

public class WRKWebFragment extends Fragment implements WRKWebCore.WRKWebCoreCallback {

    private WebView mWebView;
    private WRKWebCore webCore;

    public final static int REQUEST_ACTION_DEFAULT = 0;
    private PermissionManager mPermissionsManager;
    protected View mStatusBarView;
    protected LinearLayout rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so that the inflated LinearLayout itself is returned and the
        // fragment manager attaches it; with true, inflate would return the container and the cast
        // would fail.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_wrkweb, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.homeWebView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_receiver_scan");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scanReceiver, intentFilter);
        // The fragment's tag doubles as the start URL, so whoever adds this fragment must pass the
        // URL as its tag.
        String url = getTag();
        webCore = new WRKWebCore(mWebView, url, getActivity(), this);
        mPermissionsManager = new PermissionManager(getActivity());
        showEntries(url);
    }

    /**
     * 接收扫码广播，打开对应的本地页面
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String url = intent.getStringExtra("SCANCODE");
                // Uri.encode escapes the scanned text so that characters like "/", "#" or "?" stay
                // inside the route segment: "a/b c" becomes "a%2Fb%20c".
                String extendUrl = "file://" + WRKFileUtil.getH5Path() +
                        "/app/index.html#/personal/other/" + Uri.encode(url);
                openNewWindow(extendUrl);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // webCore is null until onViewCreated runs, hence the checks here and in the other
        // forwarding methods.
        if (webCore != null)
            webCore.onResume();
    }

    @Override
    public void showEntries(String str) {
        if (webCore != null)
            webCore.loadDefaultURL(str);
    }

    public void doAccept(int permissionCode, int action) {
        if (webCore != null)
            webCore.doAccept(permissionCode, action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webCore != null)
            webCore.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the action from the latest requestPermission call, handed back in
     * onRequestPermissionsResult; a second request before the first answer replaces it.
     */
    private int action = REQUEST_ACTION_DEFAULT;

    @Override
    public void requestPermission(int requestCode, int action) {
        this.action = action;
        String permission = "";
        int reserroID = 0;
        // Maps each of the three WRKCommon codes to one permission and a rationale string
        // resource.
        switch (requestCode) {
            case WRKCommon.REQUEST_EXTERNAL_STORAGE:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                reserroID = R.string.string_give_storage_permission;
                break;
            case WRKCommon.REQUEST_CAMARE:
                permission = Manifest.permission.CAMERA;
                reserroID = R.string.string_give_camera_permission;
                break;
            case WRKCommon.REQUEST_AUDIO:
                permission = Manifest.permission.RECORD_AUDIO;
                reserroID = R.string.string_give_audio_permission;
                break;
            default:
                break;
        }
        // A request code of -1 skips the request entirely. When the permission is already granted,
        // nothing is requested and doAccept is not called from here.
        if (requestCode != -1) {
            if (ContextCompat.checkSelfPermission(getContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // The rationale toast appears only when the system reports an earlier refusal; the
                // request is made either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    Toast.makeText(getContext(), reserroID, Toast.LENGTH_SHORT).show();
                }
                // Fragment.requestPermissions routes the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
    }

    @Override
    public void closeNativeWindow() {
    }

    @Override
    public void exitApp() {
    }

    @Override
    public void openTaskModule() {
    }

    @Override
    public void openTestBlock(String resourceId) {
    }

    @Override
    public void openNewWindow(String url) {
        WRKOpenActivityUtil.openNativeWindow(url, getActivity());
    }

    @Override
    public void openMainBlock() {

    }

    @Override
    public void openBookShelfBlock(String url) {

    }

    @Override
    public void openActivityBlock() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // Only the first grant result is checked. On success, each returned permission is mapped
        // back to its request code and passed to doAccept with the stored action.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions.length > 0) {
                for (String per : permissions) {
                    if (per.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        doAccept(WRKCommon.REQUEST_EXTERNAL_STORAGE, action);
                    } else if (per.equals(Manifest.permission.CAMERA)) {
                        doAccept(WRKCommon.REQUEST_CAMARE, action);
                    } else if (per.equals(Manifest.permission.RECORD_AUDIO)) {
                        doAccept(WRKCommon.REQUEST_AUDIO, action);
                    }
                }
            }
        } else {
            // Any refusal, or an empty result from an interrupted request, shows the
            // PermissionManager dialog for the request code.
            mPermissionsManager.showPermissionsDialog(requestCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webCore != null)
            webCore.onDestroy();
        // Pairs with the registration in onViewCreated so the receiver stops getting scan
        // broadcasts once the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scanReceiver);
    }
}
