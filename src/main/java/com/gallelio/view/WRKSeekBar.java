/*
 * A SeekBar whose thumb can only move in small steps from its last accepted position, so a far
 * drag or tap snaps back. The last accepted value is kept in oldsign. setReadHistoryProgress seeds
 * that value and moves the bar, and the listener installed in init compares every new progress
 * against it. A caller that sets its own OnSeekBarChangeListener replaces this one and loses the
 * limit.
 */
package com.gallelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class WRKSeekBar extends SeekBar{
    private int oldsign;//上一次的sign
    private Context context;
    public WRKSeekBar(Context context) {
        this(context, null);
    }

    public WRKSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public WRKSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setReadHistoryProgress(int progress) {
        // Seeds oldsign before setProgress, so the listener sees a difference of zero and accepts
        // the new value.
        oldsign = progress;// 将读历史的sign设置为上次的sign
        this.setProgress(progress);
    }

    private void init() {
        this.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(oldsign);// 无论如何，seekBar的sign都等于上次的sign，不让它滑动
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Example: with oldsign 40, a progress of 46 resets to 40, while 45 or 35 is
                // accepted and becomes the new oldsign. fromUser is ignored, so plain setProgress
                // calls are limited too.
                if (progress > (oldsign + 5) || progress < (oldsign - 5)) {//如果progress与oldsign 前后相差超过5，则让SeekBar停留在原地，不动
                    // Re-enters onProgressChanged with oldsign, which is in range, so the nested
                    // call changes nothing and the recursion ends.
                    seekBar.setProgress(oldsign);
                }else {//否则让SeekBr动，并且把oldsign的值改为progress
                    seekBar.setProgress(progress);
                    oldsign = progress;
                }
            }
        });
    }
}
