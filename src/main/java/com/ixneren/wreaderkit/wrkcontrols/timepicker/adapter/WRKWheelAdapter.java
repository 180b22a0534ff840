package com.ixneren.wreaderkit.wrkcontrols.timepicker.adapter;

/**
 * WheelView的Adapter
 */
public interface WRKWheelAdapter<T> {
    /**
     * 获取有多少数据
     *
     * @return 数据个数
     */
    int getItemsCount();

    /**
     * 获取指定位置的数据项
     *
     * @param index 位置
     * @return 获取数据
     */
    T getItem(int index);

    /**
     * 获取某个数据的位置
     *
     * @param o 数据
     * @return 位置
     */
    int indexOf(T o);
}
