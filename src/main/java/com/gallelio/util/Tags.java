/*
 * Holds two int constants, 30 and 31, named for day and night buttons.
 */
package com.gallelio.util;

public class Tags {
    public static final int DAY_BUTTON = 30;
    public static final int NIGHT_BUTTON = 31;
}
