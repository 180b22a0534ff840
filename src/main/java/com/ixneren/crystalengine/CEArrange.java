/*
 * Keeps the layout state of one renderer: the rectangles already placed, the controls created, and
 * the row where the next free-space search begins. getPageBox asks CEComposition for the next free
 * run at or below that row, addRect records what was placed there, and unionRect merges everything
 * into one block so the next search starts on a fresh row.
 */
package com.ixneren.crystalengine;

import android.graphics.Rect;

import java.util.ArrayList;

/*
重新编织排序帮助类
 */
public class CEArrange {
    private ArrayList<Rect> rectsArray = new ArrayList<>();
    private ArrayList<CEControl> controlsArray = new ArrayList<>();

    private float startPosY = 0f;

    // 获取大小
    public int getRectsArraySize(){
        return rectsArray.size();
    }

    // 获取第一个cell的大小
    public Rect getFirstRect(){
        // Throws on an empty list; callers check getRectsArraySize first.
        return rectsArray.get(0);
    }

    // 页面大小
    public Rect getPageBox(Rect frame, int minframeWidth, int minframeWidheight){
        Rect drawRect = CEComposition.composing(this.startPosY, this.rectsArray, frame, new Rect(0, 0, minframeWidth, minframeWidheight));
        // Keeping the found top, not its bottom, lets the next element continue on the same row to
        // its right.
        this.startPosY = drawRect.top;
        return drawRect;
    }

    // 添加一个矩形
    public void addRect(Rect rc){
        this.rectsArray.add(rc);
    }

    // 行间自动排序
    public void unionRect(Rect frame){
        Rect rcUnion = CEComposition.getUnionRect(this.rectsArray, frame);
        this.rectsArray.clear();
        this.rectsArray.add(rcUnion);
        this.startPosY = rcUnion.bottom;
    }

    // 添加控件
    public void addControl(CEControl control){
        this.controlsArray.add(control);
    }

    // 重绘
    public void redrawColor(){
        for (CEControl control : controlsArray) {
            if (null != control && control.controlType == CEControl.UnitControlType.text){
                CETextView tv = (CETextView)control;
                tv.setTextColor();
            }
        }
    }
}
