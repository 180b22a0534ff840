/*
 * Lists the tag kinds of the rich-text JSON, each tied to the short string used in a node's "t"
 * field. typeOf turns that string into a constant for ParseCore, and type2Value gives the string
 * back. CETextView switches on these constants to pick a text style.
 */
package com.ixneren.crystalengine;

/**
 * 文本类型枚举
 */

public enum  CEType {
    Bold("b"),       //加粗
    Supscript("sup"),    //上标
    Subscript("sub"),    //下标
    Mark("mark"),        //着重符
    Underline("u"),  //下划线
    Font("font"),        //字体设定
    Align("align"),      //文字对齐方式
    Image("img"),        //图片
    Link("link"),        //超链接
    Hr("hr"),            //分割线
    Br("br"),//换行
    Ital("ital"),//斜体
    Strike("strike");//删除线

    /**
     * The tag string as written in the JSON "t" field.
     */
    private String value;

    CEType(String value) {
        this.value = value;
    }

    /**
     * All thirteen constants have a case, so the closing return of Bold's tag is reached by none
     * of them.
     */
    public static String type2Value(CEType type){
        switch (type){
            case Bold:
                return Bold.value;
            case Supscript:
                return Supscript.value;
            case Subscript:
                return Subscript.value;
            case Mark:
                return Mark.value;
            case Underline:
                return Underline.value;
            case Font:
                return Font.value;
            case Align:
                return Align.value;
            case Image:
                return Image.value;
            case Link:
                return Link.value;
            case Hr:
                return Hr.value;
            case Br:
                return Br.value;
            case Ital:
                return Ital.value;
            case Strike:
                return Strike.value;
        }
        return Bold.value;
    }


    /**
     * Matching is exact and case-sensitive. Any other string, e.g. "B" or "i", yields Bold, so
     * CETextView renders an unknown tag as bold text. A null value throws NullPointerException
     * from the string switch.
     */
    public static CEType typeOf(String value){
        switch (value){
            case "b":
                return Bold;
            case "sup":
                return Supscript;
            case "sub":
                return Subscript;
            case "mark":
                return Mark;
            case "u":
                return Underline;
            case "font":
                return Font;
            case "align":
                return Align;
            case "img":
                return Image;
            case "link":
                return Link;
            case "hr":
                return Hr;
            case "br":
                return Br;
            case "ital":
                return Ital;
            case "strike":
                return Strike;
        }
        return Bold;
    }
}
