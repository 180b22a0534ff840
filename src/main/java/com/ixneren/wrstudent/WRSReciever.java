/*
 * Turns JPush broadcasts into navigation, and only a tapped notification leads to a screen. The
 * notification's JSON extras supply a target id and type, which open either the task screen or a
 * web page built on the local H5 path. The two fields keep their values between calls on the same
 * receiver instance.
 */
package com.ixneren.wrstudent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.main.WRSWebActivity;
import com.ixneren.wrstudent.task.WRSOperateTaskActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WRSReciever extends BroadcastReceiver{

	private static final String TAG = "Receiver";
	private String targetID = "";
	private String targetType = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if(JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())){
		}else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){
			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		}else if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){
			//接收推送文案，不做任何页面跳转
		}else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){//点击通知栏后跳转去公告详情页
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			JSONObject obj;
			try {
				obj = new JSONObject(extra);
				// targetId wins over targetIdentifier; if neither is present, targetID keeps its
				// earlier value, initially the empty string.
				if(!obj.isNull("targetId")){
					targetID = obj.getString("targetId");
				}else if(!obj.isNull("targetIdentifier")){
					targetID = obj.getString("targetIdentifier");
				}
				if(!obj.isNull("targetType")){
					targetType = obj.getString("targetType");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String pushUrl = "file:///" + WRKFileUtil.getH5Path() + "/app/appmsg.html?id=" + targetID + "&type=" + targetType;
            Intent i = new Intent();
			if("TASK".equals(targetType)){
	            i.setClass(context,WRSOperateTaskActivity.class);
				i.putExtra("task_id",targetID);
			}else{
				i.setClass(context,WRSWebActivity.class);
				// The page URL is passed as the intent action, the same convention
				// WRSWebActivity.openNewWindow uses.
				i.setAction(pushUrl);
			}
            // A receiver context has no activity task of its own, so Android requires NEW_TASK to
            // start an activity from it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
		}
	}
}
