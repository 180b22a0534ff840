/*
 * Parses a JSON array document into a CEUnit tree under a Left-aligned root. parse2Array walks the
 * array items. Strings become leaf units that inherit size, color and style from the enclosing
 * unit, nested arrays are flattened into the same parent, and objects go to parse2Content.
 * parse2Content builds one unit per object from its "t" tag and attributes, then recurses into its
 * "c" field. Any JSONException aborts the whole parse and leaves the root without children.
 */
package com.ixneren.crystalengine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责将文档源解析成树形结构
 */
public class ParseCore {
    public ParseCore() {
    }

    /**
     * 将原始未经处理的源文档（通常是JSON字符串）解析成树形结构
     * @param content 原始文档
     * @return 文档树的根节点
     */
    public CEUnit parseData(String content) {
        CEUnit rootUnit = new CEUnit();
        rootUnit.setStyle(CEStyle.Left);

        try {
            // Content that is not a JSON array throws JSONException here. It is caught below, so
            // the root is returned with no children.
            JSONArray document = new JSONArray(content);
            List<CEUnit> children = new ArrayList<>();
            children.addAll(parse2Array(document,rootUnit));
            rootUnit.setChild(children);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootUnit;
    }


    /**
     * 解析JSONObject的代码块
     */
    private CEUnit parse2Content(JSONObject object, CEUnit parent) throws JSONException {
        //当前节点的标签类型
        String value = object.getString("t");
        CEType type = CEType.typeOf(value);

        CEUnit ceUnit=new CEUnit();
        ceUnit.setType(type);

        //设定自身属性值
        switch (type){
            case Font:
                if(object.has("size")) {
                    // A size like "24px" becomes 24. A value such as "1.5px" throws
                    // NumberFormatException, which is not a JSONException and so escapes
                    // parseData.
                    ceUnit.setSize(Integer.parseInt(object.getString("size").replace("px", "")));
                }else {
                    ceUnit.setSize(parent.getSize());
                }
                if(object.has("color")) {
                    ceUnit.setColor(object.getString("color"));
                }else {
                    // An empty parent color is not inherited, so the unit keeps no color and
                    // CETextView falls back to the default.
                    if(parent.getColor()!=null&&parent.getColor().length()>0) {
                        ceUnit.setColor(parent.getColor());
                    }
                }
                break;
            case Image:
            case Link:
                // Both img and link nodes require a "url"; without it the parse aborts.
                ceUnit.setUrl(object.getString("url"));
                break;
            case Align:
                if(object.has("style")) {
                    CEStyle style = CEStyle.typeOf(object.getString("style"));
                    ceUnit.setStyle(style);
                }
                break;
        }
        // A style not set by an Align tag is inherited from the parent, and Left is used at the
        // top.
        if(ceUnit.getStyle()==null) {
            if (parent != null && parent.getStyle() != null) {
                ceUnit.setStyle(parent.getStyle());
            } else {
                ceUnit.setStyle(CEStyle.Left);
            }
        }
        //递归子节点
        if(object.has("c")) {
            Object n = object.get("c");
            // A string "c" becomes this unit's text and links it to its parent; otherwise "c" is
            // treated as an array of children under this unit, and any other value type throws
            // ClassCastException.
            if (n instanceof String) {
                ceUnit.setContent(handleString((String)n));
                ceUnit.setParent(parent);
            } else {
                ceUnit.setChild(parse2Array((JSONArray) n,ceUnit));
            }
        }

        return ceUnit;
    }

    /**
     * 解析JSONArray的代码块
     */
    private List<CEUnit> parse2Array(JSONArray aChildren,CEUnit parent) throws JSONException {

        List<CEUnit> children=new ArrayList<>();
        for (int i = 0; i < aChildren.length(); i++) {
            Object o = aChildren.get(i);
            if (o instanceof String) {
                CEUnit c = new CEUnit();
                c.setContent(handleString((String) o));
                //非根节点继承父节点样式
                c.setSize(parent.getSize());
                if(parent.getColor()!=null&&parent.getColor().length()>0) {
                    c.setColor(parent.getColor());
                }
                if(parent!=null&&parent.getStyle()!=null) {
                    c.setStyle(parent.getStyle());
                }
                c.setParent(parent);
                children.add(c);
            }else if (o instanceof JSONObject) {
                children.add(parse2Content((JSONObject) o,parent));
            }else{
                // Nested arrays are flattened: ["a",["b"]] gives sibling leaves "a" and "b" under
                // the same parent.
                children.addAll(parse2Array((JSONArray)o,parent));
            }
        }
        return children;
    }


    /**
     * Each "&nbsp;" becomes five spaces, e.g. "a&nbsp;b" becomes "a     b".
     */
    private String handleString(String contentString) {
        if(contentString.contains("&nbsp;")){

            contentString = contentString.replace("&nbsp;","     ");
        }
        return contentString;
    }
}
