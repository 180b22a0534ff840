/*
 * A horizontal tab bar. Each WRKTabBarItem added becomes a child view with the icon above the
 * text, and its tag is the index it was added at. mCurIndicator holds the selected index. A click
 * on a different tab first notifies the registered listener with that index, then moves the
 * selected icon and text colour from the old tab to the new one. The first tab starts selected.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WRKTabBarIndicator extends LinearLayout implements View.OnClickListener{

    //默认显示第几个指示条
    private int mDefaultIndicator = 0;

    //当前显示第几个指示条
    private int mCurIndicator = mDefaultIndicator;

    //指示条集合
    private ArrayList<WRKTabBarItemView> arrIndicators = null;

    //指示条事件
    private OnIndicateListener mOnIndicateListener = null;

    public interface OnIndicateListener{
        void onIndicate(View v, int which);
    }

    /**
     * Only the two-argument constructor sets item, iconView and textView, so setSelected and
     * setUnSelected work only on views built by it.
     */
    private  class  WRKTabBarItemView extends LinearLayout {
        private WRKTabBarItem item;
        private ImageView iconView;
        private TextView textView;

        public WRKTabBarItemView(Context context) {
            super(context);
        }

        public WRKTabBarItemView(Context context, WRKTabBarItem item){
            super(context);
            this.item = item;

            setOrientation(LinearLayout.VERTICAL);
            // Weight 1 on every tab makes the horizontal bar split its spare width equally between
            // the tabs.
            setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, (float) 1.0));
            setGravity(Gravity.CENTER_HORIZONTAL);
            setBackgroundResource(item.getBackgroudResID());

            iconView = new ImageView(getContext());
            iconView.setTag(item.getTag());
            iconView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, (float) 1.0));
            // Every tab starts with its "selected" icon and text colour; addItem gives all but
            // the current tab the unselected look.
            iconView.setImageResource(item.getIconResIDSelected());

            textView = new TextView(getContext());
            textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, (float) 1.0));
            textView.setTextColor(item.getTextColorSelected());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            textView.setText(item.getTextResID());


            addView(iconView);
            addView(textView);
        }

        public WRKTabBarItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TextView getTextView(){
            return  textView;
        }

        public ImageView getIconView(){
            return iconView;
        }

        public void setSelected(){
            textView.setTextColor(item.getTextColorSelected());
            iconView.setImageResource(item.getIconResIDSelected());
        }

        public void setUnSelected(){
            textView.setTextColor(item.getTextColorUnSelected());
            iconView.setImageResource(item.getIconResIDUnSelected());
        }
    }
    public WRKTabBarIndicator(Context context) {
        this(context, null);
    }


    public WRKTabBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurIndicator = mDefaultIndicator;
        setOrientation(LinearLayout.HORIZONTAL);
        init();
    }


    private void init() {
        arrIndicators = new ArrayList<>();
    }

    public void addItem(WRKTabBarItem item){
        // The tag is the index the tab is about to take, e.g. the third item added gets 2. It is
        // boxed to Integer, which matches the cast in onClick.
        item.setTag(arrIndicators.size());
        WRKTabBarItemView viewItem = createIndicator(item);
        viewItem.setTag(item.getTag());
        viewItem.setOnClickListener(this);
        // Only the tab whose index equals mCurIndicator keeps the selected look. With the default
        // of 0, the first tab stays selected and later tabs are dimmed.
        if (arrIndicators.size() != mCurIndicator) {
            viewItem.setUnSelected();
        }
        addView(viewItem);
        arrIndicators.add(viewItem);
    }


    private WRKTabBarItemView createIndicator(WRKTabBarItem item){
        return new WRKTabBarItemView(getContext(), item);
    }


    public void setOnIndicateListener(OnIndicateListener listener) {
        mOnIndicateListener = listener;
    }

    /**
     * While no listener is set, clicks do nothing, not even restyling. Clicks on the tab that is
     * already selected are ignored.
     */
    public void onClick(View v) {
        if( null != mOnIndicateListener ) {
            int tag = (Integer)v.getTag();
            if( mCurIndicator != tag ) {
                // The listener runs before the restyle, so during onIndicate mCurIndicator still
                // names the previous tab.
                mOnIndicateListener.onIndicate(v, tag);
                selectIndicator(tag);
            }
        }
    }

    /**
     * Selects a tab without notifying the listener. which must be a valid index. If which equals
     * the current index, that tab is unselected and then selected again, so it ends up selected.
     */
    public void selectIndicator(int which){

        WRKTabBarItemView prevItemView = arrIndicators.get(mCurIndicator);
        prevItemView.setUnSelected();

        WRKTabBarItemView currentItemView = arrIndicators.get(which);
        currentItemView.setSelected();

        mCurIndicator = which;

    }
}
