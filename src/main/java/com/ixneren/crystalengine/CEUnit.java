/*
 * A mutable tree node holding type, text, link, colour, size and style; getSize resolves an unset
 * size by climbing parent links.
 */
package com.ixneren.crystalengine;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档树的节点：ParseCore 由 JSON 文档生成，CERender 据此排版
 * A size of 0 or less falls back to the parent's size, then to CrystalEngineConfig's default.
 */
public class CEUnit {

    /**
     * New nodes are Font until setType changes them.
     */
    private CEType type = CEType.Font;
    private String content;
    private String url;
    private String color;
    private float size;
    private CEStyle style;
    private CEUnit parent;
    private List<CEUnit> child = new ArrayList<>();

    public CEType getType() {
        return type;
    }

    public void setType(CEType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getSize() {
        // Example: root size 0, child 18, grandchild 0, so the grandchild returns 18; when every
        // size up the chain is 0, the config default is used.
        if (size > 0) {
            return size;
        }
        return parent != null ? parent.getSize() : CrystalEngineConfig.getDefaultFontSize();
    }

    public void setSize(float size) {
        this.size = size;
    }

    public CEStyle getStyle() {
        return style;
    }

    public void setStyle(CEStyle style) {
        this.style = style;
    }

    public CEUnit getParent() {
        return parent;
    }

    /**
     * setChild does not set the children's parents, so the size fall-back only climbs links set
     * through this method.
     */
    public void setParent(CEUnit parent) {
        this.parent = parent;
    }

    public List<CEUnit> getChild() {
        return child;
    }

    public void setChild(List<CEUnit> child) {
        // Null becomes an empty list, so getChild never returns null.
        this.child = child != null ? child : new ArrayList<CEUnit>();
    }
}
