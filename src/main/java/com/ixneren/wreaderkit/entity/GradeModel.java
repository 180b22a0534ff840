/*
 * Gson fills both fields by JSON key; category_codes is null when absent and may hold fewer than
 * two codes.
 */
package com.ixneren.wreaderkit.entity;

import java.util.List;

/**
 * 年级(gson): 名称和它对应的分类代码(发现页按前两个代码筛选)。
 */
public class GradeModel {

    private String name;
    private List<String> category_codes;

    public String getName() {
        return name;
    }

    public List<String> getCategory_codes() {
        return category_codes;
    }
}
