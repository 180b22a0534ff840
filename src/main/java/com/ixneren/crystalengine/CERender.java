/*
 * Turns a tree of CEUnit elements into positioned views inside a CEContainer. drawing walks the
 * tree through drawUnitSplit, which draws an element's own content before its children.
 * drawComponents picks text, image, rule or line break. Each kind asks the shared CEArrange for a
 * free box, lays its control out there and records the space it used. Images queued during the
 * walk are loaded afterwards, and the container is sized to the merged block.
 */
package com.ixneren.crystalengine;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.ixneren.wreaderkit.wrkutils.DensityUtils;

/**
 * 渲染器
 */
public class CERender {

    private Context context = null;
    /**
     * drawImageType uses it without a null check, so image elements need a controller; drawing
     * only skips loading when it is null.
     */
    private final CEImageViewController viewController;

    public CERender(Context c, final CEImageViewController controller) {
        this.context = c;
        this.viewController = controller;

        arrange = new CEArrange();
    }

    /**
     * Created once per renderer, so placed rectangles and the running row carry over between
     * drawing calls.
     */
    private CEArrange arrange;

    // 画指定Frame，元素，容器
    public CEContainer drawing(Rect frame, CEUnit element){
        CEContainer container = new CEContainer(context, frame);

        // 画元素
        // A root with no children is a leaf, whose controls come back to be added here.
        ArrayList<CEControl> controlArray = this.drawUnitSplit(new Rect(0,0,frame.width(),frame.height()), element, container);
        if (null != controlArray){
            for (CEControl control: controlArray) {
                container.addView(control);
                this.arrange.addControl(control);
            }
        }

        if (null != this.viewController)
            this.viewController.loadImage(context);

        this.arrange.unionRect(frame);

        if (this.arrange.getRectsArraySize() > 0) {
            //取排版的第一个Rect
            Rect oneRect = this.arrange.getFirstRect();

            // unionRect leaves one rectangle from the origin, so the container gets the merged
            // block plus the frame offset; e.g. left 10, top 20 and a 300x400 block give 310x420.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frame.left + oneRect.width(), frame.top + oneRect.height());
            container.setLayoutParams(params);
            container.requestLayout();
        }else {
            container.measure(frame.width(),frame.height());
            container.layout(frame.left, frame.top,frame.right,frame.bottom);
        }

        return container;
    }

    // 递归画元素
    public ArrayList<CEControl> drawUnitSplit(Rect frame, CEUnit element, CEContainer parent){
        ArrayList<CEControl> controlArray = null;
        // Everything under an element with children is added to parent here and null is returned;
        // only a leaf hands its controls back to the caller.
        if (element.getChild().size() > 0){
            // append the opening tag label tag
            ArrayList<CEControl> selfcontrolArray = drawComponents(frame, element, parent);
            if (null != selfcontrolArray){
                for (CEControl control: selfcontrolArray) {
                    parent.addView(control);
                    this.arrange.addControl(control);
                }
            }

            // 遍历children harvest the children labels
            for (CEUnit oneElem :element.getChild()){
                //use recursion
                ArrayList<CEControl> labelArray = this.drawUnitSplit(frame, oneElem, parent);
                if (null != labelArray){
                    for (CEControl control: labelArray) {
                        parent.addView(control);
                        this.arrange.addControl(control);
                    }
                }
            }
        }else{
            controlArray = drawComponents(frame, element, parent);
        }
        return controlArray;
    }

    // 画一个元素
    public ArrayList<CEControl> drawComponents(Rect frame, CEUnit element, CEContainer parent){
        ArrayList<CEControl> controlArray = null;

        // Non-empty content wins over the type, so any element with text is drawn as text.
        if (null != element.getContent() && element.getContent().length() > 0){
            // 文本画一个
            controlArray = this.drawTextType(frame, element, parent);
        }else
        {
            switch (element.getType()){
                case Image:
                    controlArray = this.drawImageType(frame, element, parent);
                    break;
                case Hr:
                    controlArray = this.drawhrType(frame, element, parent);
                    break;
                case Br:
                    controlArray = this.drawbrType(frame, element, parent);
                    break;
                default:
                    break;
            }
        }

        return controlArray;
    }

    // 画文本元素
    public ArrayList<CEControl> drawTextType(Rect frame, CEUnit element, CEContainer parent){
        //计算文字尺寸
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getSize());
        // Line height is 1.5 times the font size; size 16 gives 24.
        float heightOfText = element.getSize() + element.getSize()/2f;

        ArrayList<CEControl> labelArray = new ArrayList<>();

        // The box must be at least one font size wide and one line high.
        Rect drawRect = this.arrange.getPageBox(frame, (int)element.getSize(), (int)heightOfText);

        // startpos传递 从数组里取出每个字符串
        int startpos = 0;
        String text = element.getContent();
        // 总计数量
        int totalNumberOfText = text.length();
        // 从0 1 2 ...总数量 依次取字符串，并计算长宽是否超出当前矩形长度
        // 如果字符串的长度超出了边框的长度，则把之前的字符串，添加进去
        // 至始至终 这个才是计算的关键之处 通过计算当前矩形放置的元素大小是否超出主界面的位置
        // 如果这个位置已经超出了界面，那么这个不画了
        for ( int endpos = startpos + 1; endpos <= totalNumberOfText && drawRect.width() > 0; ++endpos) {
            String substring = text.substring(startpos, endpos);
            // 计算某个子串画在屏幕上的长度
            float textWidth = CETextCal.calTextWidth(substring,textView);

            // 比CEFrame中可以画的宽度要大，说明需要换行了 添加视图
            if (textWidth > drawRect.width()) {
                // Steps back to the last length that fit; the loop's ++endpos then starts the next
                // piece one character past startpos.
                endpos--;
                drawTextViewSubString(element, textView, (int)heightOfText, labelArray, drawRect, startpos, endpos, text);
                startpos = endpos;

                // 排版
                this.arrange.unionRect(frame);
                drawRect = this.arrange.getPageBox(frame, (int)element.getSize(), (int)heightOfText);
            }else if (endpos == totalNumberOfText) {
                // 巧妙 如果最后一个了，那么直接添加到界面
                drawTextViewSubString(element, textView, (int)heightOfText, labelArray, drawRect, startpos, endpos, text);
            }
        }
        return labelArray;
    }

    // 通过textview子串画
    private void drawTextViewSubString(CEUnit element, TextView textView, int heightOfText, ArrayList<CEControl> labelArray, Rect drawRect, int startpos, int endpos, String text) {
        String substring = text.substring(startpos, endpos);
        float textWidth = CETextCal.calTextWidth(substring,textView);
        // The label takes the measured width and the line height and starts at the box's left edge
        // before alignment.
        Rect frameOflabel = new Rect(drawRect.left, drawRect.top, (int)textWidth + drawRect.left, drawRect.top + heightOfText);

        frameOflabel = getRectfromStyle(element,drawRect,frameOflabel);
        // 创建文字控件
        CEControl label = createTextView(frameOflabel,element,substring);

        labelArray.add(label);

        // The recorded rectangle starts at the box's left edge even for aligned labels, so space
        // before them counts as used; e.g. box (0,40,300,64) with a centred label at 100..200
        // records (0,40,200,64).
        this.arrange.addRect(new Rect(Math.min(frameOflabel.left,drawRect.left), frameOflabel.top, Math.min( drawRect.right,frameOflabel.right), frameOflabel.bottom));
    }

    // 画图像元素
    public ArrayList<CEControl> drawImageType(Rect frame, CEUnit element, CEContainer parent){

        // 标签
        this.viewController.setContainImage(true);

        ArrayList<CEControl> controlArray = new ArrayList<>();

        CEImageView imv;

        // A url drawn before gets a copy carrying the earlier view's size, so a repeat can use a
        // size measured on a previous load.
        if (this.viewController.containImage(element.getUrl())){
            // 复制图片
            imv = this.viewController.copyImage(this.context, element.getUrl());
        }else {
            imv = new CEImageView(this.context);
        }
        // 如果没加载好，那么默认是dp
        float imageHeight = DensityUtils.dp2px(this.context, imv.getImageHeight());
        float imageWidth = DensityUtils.dp2px(this.context, imv.getImageWidth());

        // Registering the url queues this view for loadImage. A repeated url maps to the copy for
        // later sizes, and each view is still loaded.
        this.viewController.putImage(element.getUrl(),imv);

        // 如果图片没有加载好，那么给默认高度
        // 计算下一个图片的放置位置
        int imgHeight = imageHeight < 0f ? 100: (int)imageHeight;
        int imgWidth = imageWidth < 0f ? 100: (int)imageWidth;

        Rect drawRect = this.arrange.getPageBox(frame, imgWidth, imgHeight);

        // The bottom comes from the box, which can be taller than the image when it took a taller
        // neighbour's height.
        Rect finalImageRect = new Rect(drawRect.left, drawRect.top, drawRect.left + imgWidth, drawRect.bottom);
        finalImageRect = getRectfromStyle(element,drawRect,finalImageRect);

        imv.layout(finalImageRect.left,finalImageRect.top,finalImageRect.right,finalImageRect.bottom);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth,imgHeight);
        // The inner ImageView gets the image size, while the outer control keeps the laid-out
        // rectangle.
        imv.getImv().setLayoutParams(params);
        imv.getImv().requestLayout();

        controlArray.add(imv);

        this.arrange.addRect(new Rect( Math.min(finalImageRect.left,drawRect.left), finalImageRect.top, Math.min(drawRect.right,finalImageRect.right), finalImageRect.bottom));

        return controlArray;
    }

    // 画横线元素
    public ArrayList<CEControl> drawhrType(Rect frame, CEUnit element, CEContainer parent){

        // Merging before and after puts the rule on its own row, below all earlier content and
        // above all later content.
        this.arrange.unionRect(frame);

        ArrayList<CEControl> controlArray = new ArrayList<>();
        // The box must span the full frame width, so it can only start at column 0.
        Rect drawRect = this.arrange.getPageBox(frame, frame.width(), (int)CrystalEngineConfig.getHrLineHeight());

        CEGraphView line =  new CEGraphView(this.context);
        controlArray.add(line);

        line.layout(drawRect.left,drawRect.top,drawRect.right,drawRect.bottom);
        this.arrange.addRect(drawRect);

        this.arrange.unionRect(frame);

        return controlArray;
    }

    // 换行元素
    public ArrayList<CEControl> drawbrType(Rect frame, CEUnit element, CEContainer parent){
        // Forces the next element onto a new row; nothing is drawn, so null is returned.
        this.arrange.unionRect(frame);

        return null;
    }


    public CEUnit getNextElement(CEUnit element){
        // Goes to the first child when there is one, otherwise to the parent; siblings are never
        // returned directly.
        if (null != element.getChild() && element.getChild().size() > 0){
            return element.getChild().get(0);
        }
        else{
            return element.getParent();
        }
    }


    public void redraw(){
        // Reapplies the text colour to every text control recorded by the arrange so far.
        this.arrange.redrawColor();
    }

    private Rect getRectfromStyle(CEUnit element,Rect drawRect,Rect frameOfControl){
        // Center splits the spare width evenly, rounding down; e.g. box 0..300 and width 100 give
        // 100..200. Right places the control against the box's right edge, and any other style
        // keeps the rectangle unchanged.
        switch (element.getStyle()) {
            case Center:
                int left = drawRect.left+((drawRect.width() - frameOfControl.width())/2);
                frameOfControl = new Rect(left ,frameOfControl.top, left + frameOfControl.width(), frameOfControl.bottom);
                break;
            case Right:
                frameOfControl = new Rect(drawRect.right - frameOfControl.width(), frameOfControl.top, drawRect.right, frameOfControl.bottom);
                break;
            default:
                break;
        }
        return frameOfControl;
    }

    private CEControl createTextView(Rect frameOflabel, CEUnit element, String substring){
        CETextView c = new CETextView(this.context, element);
        // The label is laid out directly at its rectangle in container coordinates.
        c.layout(frameOflabel.left, frameOflabel.top, frameOflabel.right, frameOflabel.bottom);
        c.setContentString(substring);
        return c;
    }
}
