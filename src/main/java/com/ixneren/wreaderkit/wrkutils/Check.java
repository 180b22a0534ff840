/*
 * Gives a collection emptiness test that also accepts null.
 */
package com.ixneren.wreaderkit.wrkutils;

import java.util.Collection;

/**
 * 空值检查
 */
public class Check {

    /**
     * null 或没有元素时为 true
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
