package com.ixneren.wreaderkit.wrkcontrols.timepicker.listener;

/**
 * 条目选中监听器
 */
public interface OnItemSelectedListener {
    /**
     * 条目选中
     * @param index 索引 （从0开始）
     */
    void onItemSelected(int index);
}
