/*
 * Holds a single shared string constant whose value is "task".
 */
package com.ixneren.wrstudent.main;

/**
 * 一些常用的静态常量
 */
public class WRSCommon {
    public static final String TASK = "task";
}
