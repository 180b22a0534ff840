/*
 * Base activity that asks for storage, camera or audio permission at runtime and reports each
 * grant through the overridable doAccept hook. onCreate starts a storage check at once.
 * requestPermission maps a request code to one platform permission and either calls doAccept
 * directly when it is already held or asks the system, whose answer comes back in
 * onRequestPermissionsResult. The action passed to requestPermission waits in a field until that
 * answer arrives, so a later call overwrites it. A denial hands the request code to
 * PermissionManager's dialog instead of calling doAccept.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkutils.PermissionManager;

public class WRKBaseActivity extends Activity {

    /**
     * default num
     */
    public static final int REQUEST_ACTION_DEFAULT = 0;
    /**
     * to camera page
     */
    public static final int REQUEST_ACTION_CAMERA = 1;
    /**
     * to scan page
     */
    public static final int REQUEST_ACTION_SCAN = 2;
    /**
     * to audio page
     */
    public static final int REQUEST_ACTION_AUDIO = 3;

    //region 读写SD卡权限
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * permission managers
     */
    private PermissionManager mPermissionsManager;
    /**
     * action mode, 0：default,1:to camera page
     */
    private int action = REQUEST_ACTION_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any request is made, so a denial in onRequestPermissionsResult can always
        // reach its dialog.
        mPermissionsManager = new PermissionManager(WRKBaseActivity.this);
        // Runtime permissions exist from API 23 (M); below it permissions are granted at install,
        // so doAccept is called straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage is judged by whether the external storage root can be written, not by
            // checkSelfPermission; a writable root skips the request entirely.
            if (!Environment.getExternalStorageDirectory().canWrite()) {
                requestPermission(WRKCommon.REQUEST_EXTERNAL_STORAGE, REQUEST_ACTION_DEFAULT);
            } else {
                doAccept(WRKCommon.REQUEST_EXTERNAL_STORAGE, REQUEST_ACTION_DEFAULT);
            }
        } else {
            doAccept(WRKCommon.REQUEST_EXTERNAL_STORAGE, REQUEST_ACTION_DEFAULT);
        }
    }

    /**
     * has read/write permission
     *
     * @param permissionCode real is 2016
     * @param action         int REQUEST_ACTION_DEFAULT or REQUEST_ACTION_CAMERA
     */
    public void doAccept(int permissionCode, int action) {

    }

    /**
     * request permission if it is not granted yet; if it is, doAccept runs at once
     *
     * @param permissionCode Permission request code: 2016 storage, 2017 camera, 2018 audio
     * @param action         int REQUEST_ACTION_DEFAULT or REQUEST_ACTION_CAMERA
     */
    protected void requestPermission(int permissionCode, int action) {
        // Kept for onRequestPermissionsResult, which gets back only the request code and
        // permission names from the system.
        this.action = action;
        String permission = "";
        int reserroID = 0;
        // Maps each of the three request codes to its platform permission and to the string
        // resource shown as a rationale.
        switch (permissionCode) {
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
        }

        if (permissionCode != -1) {
            if (ContextCompat.checkSelfPermission(WRKBaseActivity.this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // The rationale toast appears only when the system says one should be shown; the
                // request is made either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(WRKBaseActivity.this, permission)) {
                    Toast.makeText(WRKBaseActivity.this, reserroID, Toast.LENGTH_SHORT).show();
                }
                // The request code is reused as the system request code, so the denial branch can
                // pass it on to PermissionManager.
                ActivityCompat.requestPermissions(WRKBaseActivity.this, new String[]{permission},
                        permissionCode);
            } else {
                // Already granted: the hook runs synchronously, inside this call.
                doAccept(permissionCode, action);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the first grant result decides. If it is granted, each permission name is routed
        // back; otherwise, including an empty result when the request is interrupted, the denial
        // path runs.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions.length > 0) {
                for (String per : permissions) {
                    // Each known permission name is mapped back to its request code, so
                    // requestCode itself is not used on this path; names outside the three cases
                    // are ignored.
                    switch (per) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            doAccept(WRKCommon.REQUEST_EXTERNAL_STORAGE, action);
                            break;
                        case Manifest.permission.CAMERA:
                            doAccept(WRKCommon.REQUEST_CAMARE, action);
                            break;
                        case Manifest.permission.RECORD_AUDIO:
                            doAccept(WRKCommon.REQUEST_AUDIO, action);
                            break;
                    }
                }
            }

        } else {
            // Denied or empty result: the request code goes to PermissionManager's dialog and
            // doAccept is not called.
            mPermissionsManager.showPermissionsDialog(requestCode);
        }

    }
    //region 读写SD卡权限
}
