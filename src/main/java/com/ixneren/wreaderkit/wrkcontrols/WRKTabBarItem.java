/*
 * Holds the values for one tab of WRKTabBarIndicator: selected and unselected icon resources, a
 * background resource, a text resource, selected and unselected text colours, and a free tag. The
 * constructor fills every field except the tag. The colours are passed straight to
 * TextView.setTextColor, so they are colour values, not colour resource IDs.
 */
package com.ixneren.wreaderkit.wrkcontrols;

public class WRKTabBarItem {

    private int iconResIDSelected;
    private int iconResIDUnSelected;
    private int backgroudResID;
    private int textResID;
    private int textColorSelected;
    private int textColorUnSelected;

    /**
     * WRKTabBarIndicator.addItem overwrites this with the tab's Integer index, so a tag set before
     * adding is lost.
     */
    private Object tag;

    /**
     * All six parameters are ints, so swapping two of them still compiles. The order is: selected
     * icon, unselected icon, background, text, selected colour, unselected colour.
     */
    public WRKTabBarItem(int iconResIDSelected, int iconResIDUnSelected,
                         int backgroudResID, int textResID,
                         int textColorSelected, int textColorUnSelected){

        this.iconResIDSelected = iconResIDSelected;
        this.iconResIDUnSelected= iconResIDUnSelected;
        this.backgroudResID = backgroudResID;

        this.textResID = textResID;
        this.textColorSelected = textColorSelected;
        this.textColorUnSelected = textColorUnSelected;

    }

    public int getIconResIDSelected() {
        return iconResIDSelected;
    }

    public void setIconResIDSelected(int iconResIDSelected) {
        this.iconResIDSelected = iconResIDSelected;
    }

    public int getIconResIDUnSelected() {
        return iconResIDUnSelected;
    }

    public void setIconResIDUnSelected(int iconResIDUnSelected) {
        this.iconResIDUnSelected = iconResIDUnSelected;
    }

    public int getBackgroudResID() {
        return backgroudResID;
    }

    public void setBackgroudResID(int backgroudResID) {
        this.backgroudResID = backgroudResID;
    }

    public int getTextResID() {
        return textResID;
    }

    public void setTextResID(int textResID) {
        this.textResID = textResID;
    }

    public int getTextColorSelected() {
        return textColorSelected;
    }

    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
    }

    public int getTextColorUnSelected() {
        return textColorUnSelected;
    }

    public void setTextColorUnSelected(int textColorUnSelected) {
        this.textColorUnSelected = textColorUnSelected;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
