/*
 * Matching view that draws straight lines between endpoints on its left and right edges, in a set
 * number of groups. Endpoint i sits on the left edge for even i and on the right edge for odd i,
 * and its height comes from the measured size. setLine joins one left and one right endpoint,
 * rejecting same-side pairs and replacing any line that already uses either endpoint; onDraw
 * paints the background and then every line. Each line stores its endpoint indices as strings,
 * which onSizeChanged parses to rebuild coordinates and getList uses to drop duplicates.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.ixneren.wreaderkit.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WRKLigatureView extends View {
    private int mLineColor;
    private int mLigatureBackgroundColor;
    private int mLineGroup;
    private int mLineWidth;
    /**
     * Lines in the order they were added or replaced, drawn in that order by onDraw.
     */
    List<MyLine> list;
    /**
     * Only its length is read: two endpoints per group.
     */
    String[] size;
    List<Point> beginList;
    private Paint mPaint;
    private Rect mBound;
    Paint linePaint = new Paint();
    /**
     * Scratch set reused by getList to remove duplicate lines.
     */
    Set<MyLine> lineSet;

    /**
     * The constructor used when loading the layout from XML
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public WRKLigatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults when an attribute is absent: white background, black line, 0 groups, and a 5 dp
        // line width converted to pixels.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ligatureView, defStyleAttr, 0);
        mLigatureBackgroundColor = a.getColor(R.styleable.ligatureView_ligatureBackgroundColor, 0xFFFFFFFF);
        mLineColor = a.getColor(R.styleable.ligatureView_lineColor, 0xFF000000);
        mLineGroup = a.getInt(R.styleable.ligatureView_lineGroup, 0);
        mLineWidth = a.getDimensionPixelSize(R.styleable.ligatureView_lineWidth,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f,
                        getResources().getDisplayMetrics())
        );

        a.recycle();
        // initData must follow the attribute reads, because it sizes the endpoint array from
        // mLineGroup and builds the line paint from mLineColor and mLineWidth.
        initData();
        mPaint = new Paint();
        mPaint.setTextSize(0);
        // mBound is measured once here and gives the content size onMeasure uses under AT_MOST.
        mBound = new Rect();
        mPaint.getTextBounds("", 0, "".length(), mBound);
    }

    public WRKLigatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WRKLigatureView(Context context) {
        this(context, null);
    }

    private void initData() {
        initLinePaint();
        list = new ArrayList<>();
        size = new String[mLineGroup * 2];
        lineSet = new HashSet<>();
    }

    private void initLinePaint() {
        linePaint.setColor(mLineColor);
        linePaint.setStrokeWidth(mLineWidth);
        linePaint.setAntiAlias(true);
        // Round caps make each line end circular, extending it by half the stroke width.
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        int specMode;
        int specSize;

        //width
        specMode = MeasureSpec.getMode(widthMeasureSpec);
        specSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                width = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST reports padding plus mBound instead of the offered limit; any mode other
                // than EXACTLY and AT_MOST gives 0.
                width = getPaddingLeft() + getPaddingRight()
                        + mBound.width();
                break;
            default:
                width = 0;
        }
        //height
        specMode = MeasureSpec.getMode(heightMeasureSpec);
        specSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                height = specSize;
                break;
            case MeasureSpec.AT_MOST:

                height = getPaddingTop() + getPaddingBottom()
                        + mBound.height();
                break;
            default:
                height = 0;
        }
        setMeasuredDimension(width, height);
        // Endpoints depend on the measured size, so they are rebuilt on every measure. Lines
        // already added are made again at the new endpoints when the size changes.
        initAnswerPoint();
    }

    private void initAnswerPoint() {
        beginList = new ArrayList<>();
        int size = this.size.length;
        for (int i = 0; i < size; i++) {
            beginList.add(getPoint(i));
        }
    }

    /**
     * The height is split into one band per endpoint. Even indices take x 0, odd ones take the
     * full width, and each pair shares one y. Example: 2 groups (4 endpoints) and height 400 give
     * bands of 100, so 0 and 1 sit at y 100 and 2 and 3 at y 300.
     */
    private Point getPoint(int index) {
        int size = this.size.length;
        int height = getMeasuredHeight() / size;
        int x = getMeasuredWidth() * (index % 2);
        int y = index % 2 == 0 ? (height * (index + 1)) : height * (index);
        return new Point(x, y);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        System.out.println("w" + w + "---------" + h);
        for (int i = 0; i < list.size(); i++) {
            MyLine myLine = list.get(i);
            // Each stored index string is parsed back to an int and run through getPoint, which
            // reads the new measured size; list order is kept.
            list.set(i, new MyLine(getPoint(Integer.parseInt(myLine.anwer1)), getPoint(Integer.parseInt(myLine.anwer2)), myLine.anwer1, myLine.anwer2));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mLigatureBackgroundColor);
        // The whole measured area is filled with the background on every draw, then the lines are
        // drawn over it in list order.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);
        //画线
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                drawLine(list.get(i), canvas);
            }
        }


    }

    /**
     * 对应连线
     *
     * @param answer1
     * @param answer2
     */
    public void setLine(int answer1, int answer2) {
        // With zero groups there are no endpoints, and this check also keeps getPoint from
        // dividing by a zero length.
        if (size.length == 0) {
            Toast.makeText(getContext(), "未设置组数，无法连接！", Toast.LENGTH_SHORT).show();
        } else {
            // isExists is true when either index is already used by any line, on either end.
            if (!isExists(answer1, answer2)) {  //没有连线
                if (isSameSide(answer1, answer2)) {
                    //同侧不连线
                    return;
                }
                MyLine myLine = new MyLine(getPoint(answer1), getPoint(answer2), String.valueOf(answer1), String.valueOf(answer2));
                list.add(myLine);
            } else {    //已有连线，替换为新连接
                if (isSameSide(answer1, answer2)) {
                    //同侧不连线
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    MyLine myLine = list.get(i);
                    if (myLine.anwer1 == null || myLine.anwer2 == null) {
                        continue;
                    }
                    if (myLine.anwer1.equals(String.valueOf(answer1)) ||
                            myLine.anwer2.equals(String.valueOf(answer2)) ||
                            myLine.anwer1.equals(String.valueOf(answer2)) ||
                            myLine.anwer2.equals(String.valueOf(answer1))) {
                        list.set(i, new MyLine(getPoint(answer1), getPoint(answer2), String.valueOf(answer1), String.valueOf(answer2)));

                    }

                }
            }
            // A redraw is requested after both adding and replacing; same-side calls return before
            // reaching it.
            invalidate();
        }
    }

    /**
     * 左侧 0,2,4..  或 右侧 1,3,5..
     *
     * @param answer1
     * @param answer2
     * @return
     */
    private boolean isSameSide(int answer1, int answer2) {
        // Endpoints on one side share parity: 0 and 2 are both on the left, so they are rejected,
        // while 1 and 2 differ and may be joined.
        if ((( answer1 % 2 == 0 )&&( answer2 % 2 == 0))||(answer1 % 2 != 0)&&(answer2 % 2 != 0)){
            return true;
        }
        return false;

    }

    /**
     * 判断是否存在连接
     *
     * @param answer1
     * @param answer2
     */
    private boolean isExists(int answer1, int answer2) {
        boolean flag = false;
        if (list.size()>0) {
            for (int i = 0; i < list.size(); i++) {
                MyLine myLine = list.get(i);
                if (myLine.anwer1 == null || myLine.anwer2 == null) {
                    continue;
                }
                if (myLine.anwer1.equals(String.valueOf(answer1)) ||
                        myLine.anwer2.equals(String.valueOf(answer2)) ||
                        myLine.anwer1.equals(String.valueOf(answer2)) ||
                        myLine.anwer2.equals(String.valueOf(answer1))) {

                    flag = true;
                    break;

                }

            }
        }

        return flag;
    }

    private void drawLine(MyLine myLine, Canvas canvas) {
        canvas.drawLine(myLine.getStartx(),
                myLine.getStarty(),
                myLine.getEndx(),
                myLine.getEndy(), linePaint);
    }

    /**
     * Endpoints are rebuilt from the current measured size. Existing lines and the drawing are
     * left as they are until the size changes.
     */
    public void setLineGroup(int lineGroup) {
        //组数
        size = new String[lineGroup * 2];
        //重新计算端点
        initAnswerPoint();

    }

    public List<MyLine> getList() {
        lineSet.clear();
        lineSet.addAll(list);
        // Passing the lines through the set removes those equal by index pair. The order of the
        // result follows the hash set, not the drawing order.
        return new ArrayList<>(lineSet);
    }

    /**
     * Inner class holding one line's pixel endpoints plus the endpoint indices as strings.
     */
    public class MyLine {
        int startx;
        int starty;
        int endx;
        int endy;
        String anwer1;
        String anwer2;


        /**
         * Coordinates are copied at creation. onSizeChanged makes each line again for a new size.
         */
        public MyLine(Point point, Point point2, String anwer1, String anwer2) {
            this.startx = point.x;
            this.starty = point.y;
            this.endx = point2.x;
            this.endy = point2.y;
            this.anwer1 = anwer1;
            this.anwer2 = anwer2;
        }

        public String getAnwer2() {
            return anwer2;
        }

        public void setAnwer2(String anwer2) {
            this.anwer2 = anwer2;
        }

        public String getAnwer1() {
            return anwer1;
        }

        public void setAnwer1(String anwer1) {
            this.anwer1 = anwer1;
        }

        public int getStartx() {
            return startx;
        }

        public void setStartx(int startx) {
            this.startx = startx;
        }

        public int getStarty() {
            return starty;
        }

        public void setStarty(int starty) {
            this.starty = starty;
        }

        public int getEndx() {
            return endx;
        }

        public void setEndx(int endx) {
            this.endx = endx;
        }

        public int getEndy() {
            return endy;
        }

        public void setEndy(int endy) {
            this.endy = endy;
        }

        @Override
        public String toString() {
            return "MyLine{" +
                    "startx=" + startx +
                    ", starty=" + starty +
                    ", endx=" + endx +
                    ", endy=" + endy +
                    ", anwer1='" + anwer1 + '\'' +
                    ", anwer2='" + anwer2 + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MyLine myLine = (MyLine) o;
            // Equality uses only the two index strings, in order, so 0-1 and 1-0 differ and
            // coordinates are ignored. hashCode uses the same fields, which the HashSet in getList
            // relies on.
            return anwer1.equals(myLine.anwer1) && anwer2.equals(myLine.anwer2);
        }

        @Override
        public int hashCode() {
            int result = anwer1.hashCode();
            result = 31 * result + anwer2.hashCode();
            return result;
        }
    }

}
