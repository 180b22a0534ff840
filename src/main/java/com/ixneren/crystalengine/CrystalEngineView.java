/*
 * Hosts rendered rich text. drawRichText ensures a JSON array string, ParseCore turns it into a
 * CEUnit tree, and CERender lays that out into a CEContainer, which replaces all children. The
 * first draw is deferred to the first global layout or scroll callback so the width is known;
 * later calls render at once. A per-view text color is applied by writing it into the global
 * config around drawing and then restoring DEFAULCOLOR. The image controller made at the first
 * size change saves the JSON and calls onComplete, which draws again.
 */
package com.ixneren.crystalengine;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixneren.wreaderkit.wrkutils.JsonUtil;

/**
 * 主体控件渲染类，将CEUnit转化为可显示控件
 */
public class CrystalEngineView extends FrameLayout implements CEImageViewController.OnImageLoadCompleteListener {
    /**
     * Cleared by whichever first-draw listener fires first; both check it, so the deferred JSON is
     * rendered once.
     */
    private boolean isFirst=true;//是否为首次绘制
    private CERender render;
    private String mDefColor;
    private CEImageViewController mController;
    //mWidth mHeight 是view的测量范围
    private int mWidth = 0;
    private int mHeight = 0;
    public CrystalEngineView(Context context) {
        this(context,null);
    }

    public CrystalEngineView(Context context, AttributeSet attrs) {
        this(context,attrs,-1);
    }

    /**
     * XML attributes are written into the global CrystalEngineConfig, so they affect every view,
     * not only this one. Sizes count only when positive, and a color of -1, which is opaque white,
     * counts as unset.
     */
    public CrystalEngineView(final Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrystalEngineView);
        String defTextColor = typedArray.getString(R.styleable.CrystalEngineView_defTextColor);
        float defTextSize = typedArray.getDimension(R.styleable.CrystalEngineView_defTextSize, -1);
        int hrLineColor = typedArray.getColor(R.styleable.CrystalEngineView_hrLineColor, -1);
        float hrLineHeight = typedArray.getDimension(R.styleable.CrystalEngineView_hrLineHeight,-1);

        if(defTextColor!=null){
            CrystalEngineConfig.setDefaultTextColor(defTextColor);
        }
        if(defTextSize>0){
            CrystalEngineConfig.setDefaultFontSize(defTextSize);
        }
        if(hrLineColor!=-1){
            CrystalEngineConfig.setHrLineColor(hrLineColor);
        }
        if(hrLineHeight>0){
            CrystalEngineConfig.setHrLineHeight(hrLineHeight);
        }
        typedArray.recycle();
    }

    /**
     * 参数的颜色用于本控件的文字(已绘制的立即重绘, 未绘制的在首次绘制时使用), 之后全局默认字体颜色还原
     * @param defColor "#000000"
     */
    public void setDefColor(String defColor) {
        // Kept so that each later renderJson reapplies it. After the immediate redraw, the global
        // color is reset to DEFAULCOLOR, not to its previous value.
        mDefColor = defColor;
        if(defColor!=null){
            CrystalEngineConfig.setDefaultTextColor(defColor);
        }
        redraw();
        CrystalEngineConfig.setDefaultTextColor(CrystalEngineConfig.DEFAULCOLOR);
    }

    /**
     * 以sp为单位设置文字大小
     * @param textSize 数值
     */
    public void setDefTextSize(float textSize){
        // For example, 16sp on a screen with a font scale of 2 stores 32px.
        setDefTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    }

    /**
     * 设置文字大小
     * @param unit 单位
     * @param textSize 数值
     */
    public void setDefTextSize(int unit, float textSize) {
        // Non-positive sizes are ignored. Without a context, system display metrics are used for
        // the pixel conversion, and the result is stored globally.
        if(textSize>0) {
            float size;
            Context c = getContext();
            Resources r;
            if (c == null) {
                r = Resources.getSystem();
            } else {
                r = c.getResources();
            }
            size = TypedValue.applyDimension(unit, textSize, r.getDisplayMetrics());
            CrystalEngineConfig.setDefaultFontSize(size);
        }
    }

    /**
     * The controller is made at the first size change and kept, so the redraw after the images
     * have loaded finds their sizes. Content drawn before the first size change is not saved to
     * any controller.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		/*
		 * 创建Controller实例，和监听实例
		 */
        if (mController == null) {
            mController = new CEImageViewController();
            mController.setOnImageLoadCompleteListener(this);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = getMode(widthMeasureSpec);
        int heightMode = getMode(heightMeasureSpec);
        int widthSize = getReallySize(widthMode, widthMeasureSpec);
        int heightSize = getReallySize(heightMode, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int maxHeight=0;
        int maxWidth=0;
        int count=getChildCount();
        for (int i = 0; i < count; i++) {
            View child =getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            if(childHeight>maxHeight){
                maxHeight=childHeight;
            }
            int childWidth = child.getMeasuredWidth();
            if(childWidth>maxWidth){
                maxWidth=childWidth;
            }
        }
        mWidth = widthSize;
        mHeight = maxHeight > 0 ? maxHeight : heightSize;
        setMeasuredDimension(widthSize, maxHeight > 0 ? maxHeight : heightSize);
    }

    private int getMode(int measureSpec) {
        return MeasureSpec.getMode(measureSpec);
    }

    private int getReallySize(int mode, int measureSpec) {
        int size;
        switch (mode) {
            case MeasureSpec.AT_MOST:{
                size = MeasureSpec.getSize(measureSpec);
                break;
            }
            case MeasureSpec.UNSPECIFIED:{
                // For UNSPECIFIED the mode bits are zero, so the raw spec already equals its size.
                size = measureSpec;
                break;
            }
            case MeasureSpec.EXACTLY: {
                size = MeasureSpec.getSize(measureSpec);
                break;
            }
            default:
                size=0;
                break;
        }
        return size;
    }

    private String logMode(int mode) {
        switch (mode){
            case MeasureSpec.AT_MOST:
                return "AT_MOST";
            case MeasureSpec.UNSPECIFIED:
                return "UNSPECIFIED";
            case MeasureSpec.EXACTLY:
                return "EXACTLY";
        }
        return "";
    }

    public void drawRichText(String json) {
        // Valid JSON passes through unchanged; anything else is first passed through
        // JsonUtil.toJsonArray.
        String s = JsonUtil.isGoodJson(json) ? json : JsonUtil.toJsonArray(json);
        if(isFirst){
            final String s1 = s;
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isFirst) renderJson(s1);
                    // removeOnGlobalLayoutListener exists only from API 16. Below that the
                    // listener stays registered, and isFirst stops it from rendering again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    isFirst=false;
                }
            });

            getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (isFirst) {
                        renderJson(s1);
                        isFirst=false;
                    }
                    // The scroll listener removes itself on its first call, whether or not it
                    // rendered.
                    getViewTreeObserver().removeOnScrollChangedListener(this);
                }
            });
        }else {
            renderJson(s);
        }
    }

    /**
     * 处理json数据后要执行的代码块
     * @param s json数据
     */
    private void renderJson(String s) {
        // The controller is null until the first onSizeChanged, so earlier renders save nothing.
        if(mController!=null)
        mController.saveData(s);

        ParseCore parseCore = new ParseCore();
        CEUnit element = parseCore.parseData(s);

        // A new CERender per render; redraw() uses the latest one.
        render = new CERender(getContext(), mController);
        removeAllViews();
        // The color is swapped only around drawing, since the CETextViews built inside drawing
        // read the global default.
        if (mDefColor != null) CrystalEngineConfig.setDefaultTextColor(mDefColor);
        // The height is unbounded, so content lays out to its full length at the view's current
        // width.
        CEContainer cont = render.drawing(new Rect(0, 0, getWidth(), Integer.MAX_VALUE), element);
        if (mDefColor != null) CrystalEngineConfig.setDefaultTextColor(CrystalEngineConfig.DEFAULCOLOR);
        addView(cont);
    }

    @Override
    public void onComplete(String s) {
        // A spec of 0 means UNSPECIFIED with size 0 for both dimensions.
        measure(0,0);
        if(mController!=null) {
            mController.setOnImageLoadCompleteListener(null);
            // isFirst is normally already false here, so drawRichText renders at once, and
            // renderJson saves s to the controller again.
            drawRichText(s);

            CrystalEngineConfig.setDefaultTextColor(CrystalEngineConfig.DEFAULCOLOR);//最后将全局字体颜色还原
        }
    }

    /**
     * Re-renders through the last CERender; before the first render it does nothing.
     */
    public void redraw(){
        if(render!=null)
        render.redraw();
    }
}
