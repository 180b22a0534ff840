package com.ixneren.wreaderkit.wrkcontrols.timepicker.model;

/**
 * 获取 PickerView 文本。
 */
public interface IPickerViewData {
    /**
     * PickerView 文本
     */
    String getPickerViewText();
}
