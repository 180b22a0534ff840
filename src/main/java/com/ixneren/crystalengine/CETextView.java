/*
 * Builds one styled text run from a CEUnit. The element constructor inflates a layout holding a
 * TextView, applies the color and a pixel size, then walks the unit and its parents, applying each
 * style type. setContentString then sets the text. When a Mark style was found it also draws one
 * dot per character, and it attaches the inflated layout. The other two constructors only set
 * controlType and leave view and textView null, so only the element constructor prepares a control
 * that setContentString can fill.
 */
package com.ixneren.crystalengine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.wreaderkit.wrkutils.DensityUtils;

/**
 * 自定义文本控件
 */
public class CETextView extends CEControl  {
    private LinearLayout view = null;
    private TextView textView;
    public CETextView(Context context) {
        super(context);
        this.controlType = UnitControlType.text;
    }

    public CETextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.controlType = UnitControlType.text;
    }

    private String color;
    private float textSize;
    private boolean isMark = false;

    public CETextView(Context context, CEUnit element) {
        super(context);
        this.controlType = UnitControlType.text;

        // The layout is inflated with attachToRoot false; setContentString adds it only while it
        // has no parent, so repeated calls attach it once.
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mark_item,
                this, false);
        textView = (TextView) view.findViewById(R.id.content);

        color = element.getColor();
        setTextColor();

        textSize = element.getSize();
        element.setSize(textSize);
        // The size is in raw pixels. The style pass below may rescale it, always dividing the
        // unscaled textSize, so the last write wins. For example, base 50 with Supscript on the
        // unit and Mark on its parent gives 33.3, then 45.5, and ends at 45.5.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        applyTextStyle(element);
    }

    /**
     * A null color falls back to the global default from CrystalEngineConfig; either string goes
     * through Color.parseColor, which throws IllegalArgumentException on an unparsable value.
     */
    public void setTextColor() {
        if(color==null){
            textView.setTextColor(Color.parseColor(CrystalEngineConfig.getDefaultTextColor()));
        }else{
            textView.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Mark dots are rebuilt on every call with a non-empty string; an empty or null string keeps
     * the previous dots row as it was.
     */
    public void setContentString(String contentString) {
        if (isMark) {
            if (!TextUtils.isEmpty(contentString)) {
                createMarkPoint(contentString.length());
            }
        }
        textView.setText(contentString);
        if (view.getParent() == null) addView(view);
    }

    /**
     * Creates one dot per UTF-16 char of the text, in the layout's second child. Each dot has
     * width 0 and weight 1, so the dots share the row equally under the characters, at a height of
     * 10dp.
     */
    private void createMarkPoint(int length) {
        LinearLayout llMarkPoint = (LinearLayout) view.getChildAt(1);
        llMarkPoint.setVisibility(VISIBLE);
        // Clearing first keeps repeated setContentString calls from piling up dots.
        llMarkPoint.removeAllViews();

        for (int i = 0; i < length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, DensityUtils.dp2px(view.getContext(), 10), 1);
            params.gravity = Gravity.CENTER;

            TextView tv = new TextView(view.getContext());
            // The dots are a little smaller than the base size, e.g. 50px text gives 41.7px dots.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / 1.2f);
            // Unlike setTextColor, a null color gives black here, not the configured default.
            tv.setTextColor(color == null ? Color.BLACK : Color.parseColor(color));
            tv.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            tv.setText("·");
            tv.setLayoutParams(params);
            tv.requestLayout();
            llMarkPoint.addView(tv);
        }
    }


    private void applyBold() {
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(true);
    }

    /**
     * Superscript only shrinks the text to two thirds, e.g. 50 to 33.3px, with no vertical offset.
     */
    private void applySupScript() {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / 1.5f);
    }

    private void applySub() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The cast binds before the division, so this is integer division: 51.0 gives 51/2 = 25px.
        params.topMargin = (int) textSize/2;
        view.setLayoutParams(params);
        view.requestLayout();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / 1.5f);
    }

    private void applyMark() {
        // Read later by setContentString to decide whether to draw dots.
        isMark = true;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / 1.1f);
    }

    private void applyUnderline() {
        TextPaint paint = textView.getPaint();
        paint.setUnderlineText(true);
    }

    private void applyTextAlign(CEUnit element){
        TextPaint paint = textView.getPaint();
        CEStyle style = element.getStyle();
        switch (style){
            case Left:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case Center:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case Right:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
        }
    }

    private void applyEtalic() {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
    }

    private void applyLink(CEUnit element) {
        TextPaint paint = textView.getPaint();
        final String url = element.getUrl();
        paint.setUnderlineText(true);
        // The url is captured when the style is applied; a tap only shows it in a short toast.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), url, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void applyStrike() {
        TextPaint paint = textView.getPaint();
        paint.setStrikeThruText(true);
    }

    /**
     * Styles of the unit and of each ancestor reached through getParent are combined; Font, Align,
     * Image, Hr and Br have no case and change nothing here. ParseCore sets a parent only on units
     * that hold a content string, which bounds how far up this walk goes.
     */
    private void applyTextStyle(CEUnit element) {
        CEUnit el = element;
        while (el != null) {
            CEType type = el.getType();
            switch (type) {
                case Bold:
                    applyBold();
                    break;
                case Supscript:
                    applySupScript();
                    break;
                case Subscript:
                    applySub();
                    break;
                case Mark:
                    applyMark();
                    break;
                case Underline:
                    applyUnderline();
                    break;
                case Ital:
                    applyEtalic();
                    break;
                case Link:
                    applyLink(el);
                    break;
                case Strike:
                    applyStrike();
                    break;
            }
            el = el.getParent();
        }
    }
}
