/*
 * Exposes the library's WRKWxEntryActivity unchanged as this package's wxapi entry activity.
 */
package com.ixneren.wrstudent.wxapi;

import com.ixneren.wreaderkit.wrkcommon.WRKWxEntryActivity;

public class WXEntryActivity extends WRKWxEntryActivity {
}
