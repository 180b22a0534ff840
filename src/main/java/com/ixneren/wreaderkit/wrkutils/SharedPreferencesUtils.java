/*
 * Reads and writes named SharedPreferences files in private mode, either as single String or int
 * keys or as whole objects. Object saving walks the class's declared fields, reads each one
 * through a public getX or isX method found by reflection, and stores its text under the field
 * name. Object loading reads each field's stored text, empty when absent, and passes it to a
 * public setX(String). A round trip therefore restores only fields that have a String setter.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SharedPreferencesUtils {
    /**
     *  保存String的值
     */
    public static boolean saveData(Context context, String fileName, String key, String value) {
        boolean isSuccess = false;
        // A null context or a null or empty key makes this a no-op that returns false. commit
        // writes synchronously, but its result is ignored, so true only means the write was
        // attempted.
        if (context != null && key != null && key.length() != 0) {
            SharedPreferences data = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            editor.putString(key, value);
            editor.commit();
            isSuccess = true;
        }
        return isSuccess;
    }

    public static boolean saveData(Context context, String fileName, String key, int value) {
        boolean isSuccess = false;
        if (context != null && key != null && key.length() != 0) {
            SharedPreferences data = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            editor.putInt(key, value);
            editor.commit();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 返回int的值，value为默认值
     */
    public static int getData(Context context, String fileName, String key, int value) {
        int data_int = value;
        if (context != null && key != null && key.length() != 0) {
            SharedPreferences data = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // The caller's default comes back both when the key is missing and when the arguments
            // are invalid.
            data_int = data.getInt(key, data_int);
        }
        return data_int;
    }

    /**
     * 保存对象各字段的值
     */
    public static boolean saveData(Context context, String fileName, Object obj) {
        boolean isSuccess = false;
        if (context != null && obj != null) {
            SharedPreferences data = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

            // getDeclaredFields includes private and static fields of this class only, not
            // inherited ones, so superclass fields are never saved.
            Field[] fieldArr = obj.getClass().getDeclaredFields();//通过获取实体类所拥有的字段数组
            //循环实体类的字段值,传入参数obj和obj的key
            for (int i = 0; i < fieldArr.length; i++) {
                Field field = fieldArr[i];
                // A field with no getter or is-method is stored as "". A null getter result is
                // stored as the text "null" through String.valueOf.
                String value = getFieldValue(obj, field.getName()).toString();
                // A new editor and a separate commit for each field mean the fields are written
                // one at a time, not as a single batch.
                SharedPreferences.Editor editor = data.edit();
                editor.putString(field.getName(), value);
                editor.commit();
            }

            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 返回String的值，value为默认值
     */
    public static String getData(Context context, String fileName, String key, String value) {
        String data_str = value;
        if (context != null && key != null && key.length() != 0) {
            SharedPreferences data = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            data_str = data.getString(key, data_str);
        }
        return data_str;
    }

    /**
     * 读取保存的值到对象各字段
     */
    public static boolean getData(Context context, String fileName, Object obj) {
        boolean isSuccess = false;
        if (context != null && obj != null) {
            SharedPreferences data = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

            Field[] fieldArr = obj.getClass().getDeclaredFields();//通过获取实体类所拥有的字段数组
            //循环实体类的字段值,传入参数obj和obj的key
            for (int i = 0; i < fieldArr.length; i++) {
                Field field = fieldArr[i];
                // Fields that were never saved read as "" and are still passed to the setter.
                String value = data.getString(field.getName(), "");
                stFieldValue(obj, field.getName(), value);
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    /** 获取 */
    private static String getFieldValue(Object owner, String fieldName) {
        return String.valueOf(invokeGetMethod(owner, fieldName));
    }

    /** 设置*/
    private static void stFieldValue(Object owner, String fieldName, String value) {
        invokeSetMethod(owner, fieldName, value);
    }

    /**
     * 调用get方法取值
     */
    private static Object invokeGetMethod(Object object, String attr) {
        Class<? extends Object> _clas = object.getClass();
        // Only the first letter is capitalised; for example, field userName looks up getUserName
        // and then isUserName.
        String methodName = attr.substring(0, 1).toUpperCase() + attr.substring(1);
        Method method = null;
        try {
            // getMethod finds public methods only, including inherited ones.
            method = _clas.getMethod("get" + methodName);
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            try {
                // flags may have an is-getter
                method = _clas.getMethod("is" + methodName);
            } catch (NoSuchMethodException e2) {
                e1.printStackTrace();
                return "";
            }
        }
        Object data = "";
        try {
            // Exceptions from invoke are swallowed and the value stays "". If a SecurityException
            // left method null, the resulting NullPointerException also lands in this catch.
            data = method.invoke(object);
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * 调用set方法赋值
     */
    private static void invokeSetMethod(Object object, String attr, String val) {
        Class<? extends Object> _clas = object.getClass();
        String methodName = attr.substring(0, 1).toUpperCase() + attr.substring(1);
        Method method = null;
        try {
            // Only a setter that takes exactly a String matches. For a setX(int), method stays
            // null, the exception below is printed, and the field is left unchanged.
            method = _clas.getMethod("set" + methodName, val.getClass());
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
        try {
            method.invoke(object, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
