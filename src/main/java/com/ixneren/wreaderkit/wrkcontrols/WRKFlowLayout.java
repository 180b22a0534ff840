/*
 * ViewGroup that wraps its children left to right into rows, then stretches each row to fill the
 * width. onMeasure measures every child at its natural size, groups the children into rows in
 * allLines and sizes the container. onLayout reads allLines, so it depends on the preceding
 * measure pass; it spreads each row's leftover width among the row's children and re-measures them
 * at their final sizes. Spacing is fixed at 15 px between children and 10 px between rows.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class WRKFlowLayout extends ViewGroup {

    /**
     * Rows of children in child order, rebuilt on each onMeasure and read by onLayout.
     */
    private ArrayList<ArrayList<View>> allLines;   // 存储所有的view行
    private int horizotalSpacing = 15;              // 每个view水平间的间距
    private int verticalSpacing = 10;                // 每个view竖直间的间距

    public WRKFlowLayout(Context context) {
        super(context);
        allLines = new ArrayList<>();
    }

    /**
     * 测量所有子view的宽和高的，然后根据宽高来确定在哪个位置摆什么样的view
     * 问题1：需要确定整个ViewGroup需要的宽和高
     * 问题2：确定有多少行
     * 问题3：存储每行有多少个view来进行排列
     *
     * @param widthMMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMMeasureSpec, int heightMeasureSpec) {
        // 每次对onMeasure方法进行调用的时候，都要清空一下上次存的view行
        allLines.clear();
        // The spec size is used whatever the mode, and it is also reported unchanged as the
        // measured width.
        int containerMeasureWidth = MeasureSpec.getSize(widthMMeasureSpec); // 获取ViewGroup的宽度用来作为判断摆View的标准

        ArrayList<View> oneLine = null;
        // 对每个子view进行测量，
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size with
            // no limit from the container.
            child.measure(0, 0);      // 开始测量子View的宽和高，此时可以得到子view的宽高

            // 判断是放到第几行中
            if (i == 0 || child.getMeasuredWidth() + horizotalSpacing > getUsableWidth(containerMeasureWidth, oneLine)) {
                // The first child always opens a line. A later child opens a new one when it and
                // its spacing are wider than what the current line has left. A child wider than
                // the whole container still gets a line to itself.
                oneLine = new ArrayList<>();
                // Example: width 300 and no padding, with a row holding 100 and 80 px children,
                // leaves 300-180-15 = 105. A 90 px child needs 105 and joins the row; a 91 px
                // child needs 106 and starts a new one.
                allLines.add(oneLine);
            }
            oneLine.add(child);
        }

        // 有多少行，就应该算填充以及间距等所有view的总共高度，然后返回
        int totalVerticalPadding = getPaddingTop() + getPaddingBottom();
        // Gaps are counted only between rows, so n rows add n-1 gaps.
        int totalVerticalSpacing = verticalSpacing * (allLines.size() - 1);
        // Example: 3 rows, first child 40 px tall, padding 10 top and 10 bottom: 120 + 20 + 20 =
        // 160.
        int containerMeasuredHeight = getAllLinesHeight() + totalVerticalPadding + totalVerticalSpacing;
        setMeasuredDimension(containerMeasureWidth, containerMeasuredHeight);
    }

    /**
     * 获取ViewGroup控件中 所有的View的高度
     *
     * @return
     */
    private int getAllLinesHeight() {
        // list的行数乘以第一个子view的高度
        return allLines.isEmpty() ? 0 : getChildAt(0).getMeasuredHeight() * allLines.size();
    }

    /**
     * 可用宽度
     *
     * @param containerMeasuredWidth
     * @param oneLine
     */
    private int getUsableWidth(int containerMeasuredWidth, ArrayList<View> oneLine) {
        // Leftover width of a row: container width minus its children, its horizontal padding and
        // the gaps between its children. It is negative when a lone child is wider than the
        // container.
        int oneLineWidth = 0;
        for (View view : oneLine) {
            oneLineWidth += view.getMeasuredWidth();
        }

        int totalHorizotalPadding = getPaddingLeft() + getPaddingRight();
        int totalHorizotalSpacing = horizotalSpacing * (oneLine.size() - 1);      // 间距的总长度
        return containerMeasuredWidth - oneLineWidth - totalHorizotalPadding - totalHorizotalSpacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int tempBottom = 0;
        int tempWidth = 0;
        ArrayList<View> oneLine = null;
        int tempOneLineSize = 0;
        // 对每个子view进行摆放
        for (int rowIndex = 0; rowIndex < allLines.size(); rowIndex++) {
            // tempOneLineSize ends up holding the previous row's child count; on the first row it
            // stays 0, so the shrink rule below cannot apply there.
            if (null != oneLine) {
                tempOneLineSize = oneLine.size();
            }
            oneLine = allLines.get(rowIndex);
            int tempRight = 0;

            // 计算平均间距
            int averageUsableWidth = getUsableWidth(getMeasuredWidth(), oneLine) / oneLine.size();

            // Example: width 300, no padding, row [100, 80]: leftover 105, share 52. The first
            // child spans 0 to 152; the second starts at 167 and, being last, ends at 300.
            for (int columnIndex = 0; columnIndex < oneLine.size(); columnIndex++) {
                View child = oneLine.get(columnIndex);
                int childMeasuredWidth = child.getMeasuredWidth();
                int childMeasuredHeight = child.getMeasuredHeight();

                // Child的左边到整个View控件左边边距
                int childLeft = 0;
                if (columnIndex == 0) {
                    childLeft = getPaddingLeft();
                } else {
                    childLeft = tempRight + horizotalSpacing;
                }
                // Child的上部到整个控件的边距
                int childTop = 0;
                if (rowIndex == 0) {
                    childTop = getPaddingTop();
                } else {
                    childTop = tempBottom + verticalSpacing;
                }

                // Child的右边到整个控件的右边距，需要判断rowIndex>1时候的特殊情况
                int childRight;
                // A line with fewer children than the previous one reuses tempWidth for every
                // child that fits in it instead of stretching to fill.
                if (oneLine.size() < tempOneLineSize && childMeasuredWidth <= tempWidth) {
                    childRight = childLeft + tempWidth;
                } else if (columnIndex == oneLine.size() - 1) {
                    // The last child, unless the shrink rule applied, ends at the right padding
                    // edge and so absorbs the remainder lost in the integer division.
                    childRight = getMeasuredWidth() - getPaddingRight();
                } else {
                    childRight = childLeft + childMeasuredWidth + averageUsableWidth;
                }

                // Child的底部到整个控件的底边距
                int childBottom = childTop + childMeasuredHeight;
                // 摆放到它应该出现的位置，
                child.layout(childLeft, childTop, childRight, childBottom);
                // 设置child View的大小，
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(childRight - childLeft, MeasureSpec.EXACTLY);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(childBottom - childTop, MeasureSpec.EXACTLY);
                // Re-measuring with EXACTLY makes the child draw at its stretched box; the next
                // onMeasure measures it again at natural size before the rows are rebuilt.
                child.measure(widthMeasureSpec, heightMeasureSpec);

                tempRight = childRight;//赋值给tempRight

                if (columnIndex > 0) {
                    // tempWidth holds the laid-out width of the latest child past column 0 and
                    // carries over into the next row; single-child rows leave it unchanged.
                    tempWidth = oneLine.get(columnIndex).getWidth();
                }
            }

            // The next row is placed below this row's first child; the heights of the other
            // children in the row are not consulted.
            tempBottom = oneLine.get(0).getBottom();//获取bottom

        }
    }
}
