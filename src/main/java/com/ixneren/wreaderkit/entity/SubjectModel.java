/*
 * fields stays a raw Gson JsonObject, so callers walk its entrySet to read subject names as keys
 * and counts as JSON elements.
 */
package com.ixneren.wreaderkit.entity;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * 查询接口的学科分面(gson): fields 为 学科 → 图书数。
 */
public class SubjectModel {

    private List<FacetsBean> facets;

    public List<FacetsBean> getFacets() {
        return facets;
    }

    public static class FacetsBean {
        private JsonObject fields;

        public JsonObject getFields() {
            return fields;
        }
    }
}
