/*
 * Plays a chained intro animation over four views of an event screen. initEventAnim zooms the
 * circle in. When that ends, the header image slides and fades in, while a one-second
 * ValueAnimator acts as a timer for the next steps. At 80% of the timer the circle does a
 * rubber-band effect and the description fades in. At 95% the timer cancels itself and the final
 * stage starts: the circle bounces and zooms out upward, then the button fades and bounces down,
 * then bounces in again. The static flag isShowingRubberEffect makes the 80% step fire once per
 * run; it is reset when the timer starts and when the chain ends.
 */
package com.ixneren.wreaderkit.wrkevent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixneren.wreaderkit.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class WRKEventAnim {


    /**
     * The zoom pivot's y is set to half the display height in pixels, and repeat(0) plays the zoom
     * once.
     */
    public static void initEventAnim(final Context context, final View circlBlock, final View eventImg , final View eventDesc, final View eventButton){
        YoYo.with(Techniques.ZoomIn)
                .pivotY(context.getResources().getDisplayMetrics().heightPixels / 2)
                .duration(500)
                .repeat(0)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The second stage starts only after the circle's zoom-in has finished.
                        secondPartAnim(context,circlBlock,eventImg,eventDesc,eventButton);
                    }
                })
                .playOn(circlBlock);  //圆圈缩放出来
    }


    //开始第二段动画
    private static void secondPartAnim(Context context,View circlBlock,View eventImg,View eventName,View eventButton) {
        //启动头图动画
        startEventImgAnim(context,eventImg);
        //启动圆圈
        startCircleAndEventDesc(circlBlock,eventButton,eventName);
    }

    private static void startEventImgAnim(Context context,View eventImg) {
        // The XML view animation and the YoYo fade run on the same view at the same time, so the
        // image slides and fades together.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_top_in);
        eventImg.startAnimation(animation);
        YoYo.with(Techniques.FadeIn).duration(600).playOn(eventImg);

    }

    /**
     * Static, so every run of the sequence in the process shares this one flag.
     */
    private static boolean  isShowingRubberEffect =false;

    private static void startCircleAndEventDesc(final View circlBlock,final View eventButton,final View eventName) {

        final ValueAnimator valueAnim = ValueAnimator.ofFloat(0f,1.0f);
        valueAnim.setDuration(1000);

        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                // Later frames, such as 0.85 or 0.9, see the flag already set, so the rubber band
                // and fade start only once.
                if(fraction>=0.8 && !isShowingRubberEffect){
                    isShowingRubberEffect =true;
                    startCilcle(circlBlock);
                    startEventName(eventName);
                }
                if(fraction>=0.95){
                    // Cancelling stops further update frames, so the final stage starts only once,
                    // about 950 ms in.
                    valueAnim.cancel();
                    startThirdAnim(circlBlock,eventButton);
                }
            }
        });
        // Cleared before starting so a flag left set by an earlier run does not suppress this
        // run's 80% step.
        isShowingRubberEffect =false;
        valueAnim.start();
    }

    private static void startCilcle(View circleBlock) {
        YoYo.with(Techniques.RubberBand).duration(1000).playOn(circleBlock);
    }

    private static void startEventName(View eventName) {
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(eventName);
    }

    private static void startThirdAnim(View circlBlock,final View eventButton) {

        // Each step starts in the previous step's onAnimationEnd: the circle bounces, then zooms
        // out upward, then the button fades in and bounces down, then bounces in again.
        YoYo.with(Techniques.Bounce) //圆圈跳动
                .duration(1000)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //圆点缩放到上方
                        YoYo.with(Techniques.ZoomOutUp)
                                .duration(1000)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        //跳起
                                        YoYo.with(Techniques.FadeIn).duration(200).playOn(eventButton);
                                        // Plays while the 200 ms fade-in of the same button runs.
                                        YoYo.with(Techniques.BounceInDown)
                                                .duration(800)
                                                .interpolate(new AccelerateDecelerateInterpolator())
                                                .repeat(0)
                                                .withListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        YoYo.with(Techniques.BounceIn)  //第二次跳入
                                                                .duration(800)
                                                                .interpolate(new AccelerateDecelerateInterpolator())
                                                                .repeat(1)
                                                                .withListener(new AnimatorListenerAdapter() {
                                                                    @Override
                                                                    public void onAnimationEnd(Animator animation) {
                                                                        // Cleared only after the whole chain has ended.
                                                                        isShowingRubberEffect =false;
                                                                    }
                                                                }).playOn(eventButton);

                                                    }
                                                }).playOn(eventButton);
                                    }
                                }).playOn(circlBlock);
                    }
                }).playOn(circlBlock);

    }


    /**
     * Standalone button effect that is not part of the intro chain; a repeat count of 2 plays it
     * three times.
     */
    public static void startBounceIn(View eventButton){
        YoYo.with(Techniques.BounceIn)
                .duration(800)
                .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                .interpolate(new AccelerateDecelerateInterpolator())
                .repeat(2)
                .playOn(eventButton);
    }
}
