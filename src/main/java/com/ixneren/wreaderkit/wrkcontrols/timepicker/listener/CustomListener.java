/*
 * A single-method callback that receives a View to work on.
 */
package com.ixneren.wreaderkit.wrkcontrols.timepicker.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
