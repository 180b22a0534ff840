/*
 * A RecyclerView adapter that shows label strings inside a popup. The shared view's tag holds the
 * currently selected label. Rows matching that tag are tinted with the theme colour, and clicking
 * an enabled row writes its label into the tag and dismisses the popup. Whether a row is enabled
 * depends on the click mode and on per-label counts in availableSub.
 */
package com.ixneren.wreaderkit.wrkcommon;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.wreaderkit.R;
import com.google.gson.JsonObject;

public class BookLabelAdapter extends RecyclerView.Adapter<BookLabelAdapter.ViewHolder> {

    private String[] datas;

    /**
     * Its tag is both read as the current selection in onBindViewHolder and overwritten on click,
     * so it must hold a String or null.
     */
    private View view;

    private final PopupWindow popupWindow;

    /**
     * Maps a label to a count. A count above zero marks that label as having resources.
     */
    private JsonObject availableSub;

    /**
     * The numeric values are 0 and 2. Only SELECT_NOT_CLICK_MODE restricts clicks.
     */
    public enum ClickMode {
        BOTH_CLICK_MODE(0),  // 选中、不选中都可以点击
        SELECT_NOT_CLICK_MODE(2); // 无资源时不能点击
        int value;
        ClickMode(int value) {
            this.value = value;
        }
    }

    private ClickMode clickMode;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        public ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.content_title);
        }
    }

    public BookLabelAdapter(String[] datas, View view, JsonObject availableSub, ClickMode clickMode, PopupWindow popupWindow) {
        this.datas = datas;
        this.view = view;
        this.availableSub = availableSub;
        this.clickMode = clickMode;
        this.popupWindow = popupWindow;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String label = (String) view.getTag();
        final String data = datas[position];
        if(!TextUtils.isEmpty(data)){
            if(data.equals(label)){
                holder.content.setTextColor(view.getResources().getColor(R.color.app_theme_color));
            }else{
                holder.content.setTextColor(view.getResources().getColor(R.color.app_text_color));
            }
        }
        boolean canClick = false;
        // A row is enabled when its label has a positive count, when the mode is not
        // SELECT_NOT_CLICK_MODE, or when it is the first row. For example, in
        // SELECT_NOT_CLICK_MODE with {"x":0}, a row "x" at position 2 is disabled, but row 0 stays
        // enabled.
        if((availableSub != null && availableSub.get(data) != null
                && availableSub.get(data).getAsInt() > 0)  // 有资源
                || clickMode != ClickMode.SELECT_NOT_CLICK_MODE
                || position == 0){
            canClick = true;
        }

        // Set after the selection colour, so the disabled grey wins even for the selected label.
        if (!canClick) {
            holder.content.setTextColor(view.getResources().getColor(R.color.popwindow_text_disable_color));
        }
        holder.content.setText(datas[position]);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setTag(datas[position]);
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        };
        // Setting a null listener clears any listener left on a recycled row from an earlier
        // binding.
        holder.itemView.setOnClickListener(canClick ? clickListener : null);


    }

    @Override
    public int getItemCount() {
        return datas.length;
    }


}
