/*
 * Takes the user to a screen where app permissions can be granted, after explaining the request in
 * a dialog. The dialog's button calls gotoPermission, which tries one vendor's permission editor.
 * Each failed startActivity falls through to the next vendor's screen, ending at the standard
 * app-details settings page. Every screen is launched from the Activity given to the constructor,
 * whose package name identifies the app.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;

public class PermissionManager {

    /**
     * Supplies the package name and launches every Intent in this class.
     */
    private Activity activity;

    public PermissionManager(Activity activity){
        this.activity = activity;
    }

    /**小米手机*/
    public void gotoPermission() {
        // An explicit component plus a package extra targets a vendor permission editor. Where it
        // is absent, startActivity throws, and the catch moves on to the next screen.
        Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
        ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        i.setComponent(componentName);
        i.putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            gotoMeizuPermission();
        }
    }

    /**魅族*/
    public void gotoMeizuPermission() {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            gotoHuaweiPermission();
        }
    }
    /**华为*/
    public void gotoHuaweiPermission() {
        try {
            Intent intent = new Intent();
            intent.setFlags(  Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            // This is the last fallback and it is not wrapped, so if the details screen also
            // fails, the exception propagates to the caller.
            activity.startActivity(getAppDetailSettingIntent());
        }
    }

    /**设置*/
    public void gotoSettingPage() {
        Intent intent = new Intent();
        // Opens the general settings home rather than this app's own page.
        intent.setAction("android.settings.SETTINGS");
        activity.startActivity(intent);
    }


    /**
     * 应用信息界面(本应用系统设置里的内容)
     */
    public Intent getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From GINGERBREAD on, the standard details action with a package URI is used; the
        // FROYO-and-earlier branch names the settings class directly. One of the two conditions
        // always holds, so an action is always set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        return localIntent;
    }

    public void showPermissionsDialog(int requestCode){
        // The user-visible app name, inserted into the storage message.
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        String title = "权限申请";
        String msg = "为了您能正常使用，需要您开启该项权限";
        // The reminder line is the same for every request code.
        String remind = "不开启将导致部分功能无法使用";

        // Storage and audio match WRKCommon constants, while the literal codes 12 and 11 pick the
        // camera and album texts. Any other code keeps the generic title and message.
        switch (requestCode){
            case WRKCommon.REQUEST_EXTERNAL_STORAGE:
                title = "存储权限申请";
                msg = "为了您能正常打开并使用"+appName+"，需要您开启存储权限";
                break;
            case 12:
                title = "打开相机权限申请";
                msg = "为了您能正常打开相机，进行拍照或者扫一扫等功能，需要您开启相机权限";
                break;
            case 11:
                title = "打开相册权限申请";
                msg = "为了您能正常打开相册，浏览相册图片并添加，需要您开启相册权限";
                break;
            case WRKCommon.REQUEST_AUDIO:
                title = "录音权限申请";
                msg = "为了您能正常使用录音功能，需要您开启录音权限";
                break;
            default:
                break;
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.permission_dialog_layout, null);
        TextView perTitle = view.findViewById(R.id.permission_title);
        TextView perMsg = view.findViewById(R.id.permission_msg);
        TextView remindMsg = view.findViewById(R.id.remind_msg);
        TextView perBtn = view.findViewById(R.id.btn_operate);

        perTitle.setText(title);
        perMsg.setText(msg);
        remindMsg.setText(remind);

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);
        // The button opens the permission screen chain first and then closes the dialog. The
        // dialog stays cancelable by default, so the back key also closes it without opening
        // anything.
        perBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPermission();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
