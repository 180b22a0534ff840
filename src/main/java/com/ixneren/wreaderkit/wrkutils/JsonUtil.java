/*
 * Wraps gson to convert between JSON text and objects. It also checks whether text is a JSON
 * array, wraps plain text into a one-element array, and provides a strategy that drops fields by
 * name when serializing. The parse helpers turn parse failures into null instead of throwing.
 */
package com.ixneren.wreaderkit.wrkutils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * JSON 与对象互转（gson）
 */
public class JsonUtil {

    /**
     * Gson instances are thread-safe, so this one shared instance serves every parse call.
     */
    private static final Gson GSON = new Gson();

    /**
     * 解析失败或输入为空时返回 null
     */
    public static <T> T json2Bean(String json, Class<T> clazz) {
        try {
            // JsonSyntaxException extends JsonParseException, so malformed text lands in the catch
            // below.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * type 为集合类型，如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType()；解析失败返回 null
     */
    public static Collection<?> json2Collection(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * 按 strategy 跳过字段后转成 JSON
     */
    public static String bean2Json(Object bean, ExclusionStrategy strategy) {
        // A new Gson is built on each call because callers pass different exclusion strategies.
        return new GsonBuilder().setExclusionStrategies(strategy).create().toJson(bean);
    }

    public static boolean isJsonArray(JsonElement element) {
        return element != null && element.isJsonArray();
    }

    /**
     * 整段文字能解析成一个 JSON 数组时为 true（"B.apple" 之类的普通文字为 false）
     */
    public static boolean isGoodJson(String json) {
        if (json == null) {
            return false;
        }
        try {
            // Only an array at the top level gives true, e.g. "[1,2]" is true, while "{}" parses
            // but gives false.
            return JsonParser.parseString(json).isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * 把普通文字包成只含这一项字符串的 JSON 数组：["文字"]
     */
    public static String toJsonArray(String text) {
        JsonArray array = new JsonArray();
        // toString escapes the text, e.g. a"b becomes ["a\"b"].
        array.add(text);
        return array.toString();
    }

    /**
     * 按字段名跳过字段（嵌套对象里的同名字段也跳过）
     */
    public static class SetterExclusionStrategy implements ExclusionStrategy {

        private final List<String> names;

        public SetterExclusionStrategy(String[] names) {
            // Arrays.asList is a view of the caller's array, so later changes to that array change
            // which fields are skipped.
            this.names = Arrays.asList(names);
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Only the Java field name is compared, not the declaring class or any serialized
            // name.
            return names.contains(f.getName());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }
}
