/*
 * A second broadcast receiver with an empty onReceive; any broadcast it gets is accepted and
 * dropped.
 */
package com.ixneren.wreaderkit.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WRKProcessReceiverHelp extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
