/*
 * Finds where the next box of a given minimum size can go among rectangles already placed.
 * getUnionRect merges them into one block that starts at the origin and spans at least the frame
 * width. composing scans rows downward from a start y. In the first row with room, it returns the
 * free run from the first fitting column to the next obstacle or the frame's right edge.
 */
package com.ixneren.crystalengine;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * 计算类
 */
public class CEComposition {

	// 排版
	public static Rect getUnionRect(ArrayList<Rect> rectsArray, Rect frame){
		Rect rcUnion = new Rect(0,0,0,0);

		// 合并所有矩形
		for (Rect rc: rectsArray) {
			// Rect.union ignores empty rectangles and replaces an empty receiver, so the zero
			// starting rectangle adds nothing.
			rcUnion.union(rc);
		}
		// 把当前frame添加进去
		Rect frameWillunion = new Rect(0,0,frame.width(),1);
		rcUnion.union(frameWillunion);

		return rcUnion;
	}

	/**
	 * Example: placed (0,0,300,40) and (0,40,120,64), start 40, minimum 16x24, frame width 300:
	 * row 40 first fits at column 120, so (120,40,300,64) is returned.
	 */
	public static Rect composing(float startPosY, ArrayList<Rect> rects, Rect frame, Rect minframe){

		if (null == rects || rects.size() < 1) {
			// With nothing placed, the start row is ignored and a full-width line at the top is
			// returned.
			return new Rect(0, 0, frame.width(), minframe.height());
		}

		// 无限长啊
		Rect largeFrame = new Rect(0, 0, frame.width(), 0x7800);
		// 小的矩形
		Rect checkRectSmall = new Rect(0, 0, 0, 0);

		Point startPoint = new Point(0,0);
		Point endPoint = new Point(0,0);

		Boolean isFindStart = false;
		Boolean isFindEnd = false;

		for (int j = (int)startPosY; j < largeFrame.height() ; j++) {
           
            startPoint.x = 0;
            startPoint.y = 0;
            
            endPoint.x = 0;
            endPoint.y = 0;

            isFindStart = false;
            isFindEnd = false;
            
			for (int i = 0; i < largeFrame.width(); i++) {
				checkRectSmall.left = i;
				checkRectSmall.top = j;
				checkRectSmall.right = i + minframe.width();
				checkRectSmall.bottom = j + minframe.height();
				Boolean alwaysNotInset = true;
				for (int indexOfRect = 0; indexOfRect < rects.size(); indexOfRect++) {
					Rect r = rects.get(indexOfRect);
					Boolean hasNotIntersets = !Rect.intersects(r, checkRectSmall);

					if (!hasNotIntersets && isFindStart) {
						isFindEnd = true;
						endPoint = new Point(i - 1, j);
						break;
					}
					alwaysNotInset = alwaysNotInset && hasNotIntersets;
				}

				// frame.contains also checks the box's bottom, so a row whose box would pass the
				// frame's height never starts a run.
				if (alwaysNotInset && !isFindStart && frame.contains(checkRectSmall)) {
					isFindStart = true;
					startPoint = new Point(i, j);
				}
					
				if (isFindEnd) {
					break;
				}
			}

			if (isFindStart) {
				Rect rc = new Rect(startPoint.x,
								   startPoint.y,
								   frame.width(),
								   startPoint.y + minframe.height());
				if (isFindEnd) {
					rc = new Rect(startPoint.x,
                            startPoint.y,
							endPoint.x,
                            startPoint.y + minframe.height());
				}

				// 修改rc的height
				if (rects.size() > 0){
					Rect lastrc = rects.get(rects.size()-1);
					// A box placed right after a taller neighbour takes that neighbour's height,
					// so one line keeps one height.
					Boolean needReWriteHeight = lastrc.right == rc.left && lastrc.height() > rc.height();
					if (needReWriteHeight) {
						rc.bottom = rc.top + lastrc.height();
					}
				}

				return rc;
			}
		}

		// Its zero width tells CERender's text loop that no row fits.
		return new Rect(0, 0, 0, 0);	
	}
}
