/*
 * A single-method callback that receives one untyped Object argument.
 */
package com.ixneren.wreaderkit.wrkcontrols.timepicker.listener;

public interface OnDismissListener {

    void onDismiss(Object o);
}
