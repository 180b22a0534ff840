/*
 * Feeds a list of book records to a list view in one of two modes fixed at construction. In browse
 * mode, tapping a row opens the book's detail page in the web activity. Select mode shows a select
 * button and question label and remembers one tapped position. getView recycles rows through
 * ViewHolder, and getSelectBook lets the caller read back the chosen record.
 */
package com.ixneren.wrstudent.reader;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixneren.wreaderkit.entity.BookModel;
import com.ixneren.wreaderkit.wrkutils.ImageHelper;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.main.WRSWebActivity;

import java.io.File;
import java.util.List;

public class WRSBookListAdapter extends BaseAdapter {
    private final List<BookModel.DocsBean> dosc;
    private final Boolean isSelect;
    /**
     * Position of the selected row, with -1 meaning none. It is set only by a row click in select
     * mode.
     */
    private int mSelectPos = -1;

    public WRSBookListAdapter(List<BookModel.DocsBean> docs, Boolean isSelect) {
        this.dosc = docs;
        this.isSelect = isSelect;
    }


    @Override
    public int getCount() {
        return dosc.size();
    }

    @Override
    public Object getItem(int position) {
        return dosc.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift if the list contents change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its holder stored as the tag, while recycled rows reuse the
        // tag. That is why the views below are set again on each call rather than once.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set before the null check so a recycled row loses a stale mark. For example, after a
        // select-mode tap on position 2 and notifyDataSetChanged, only row 2 shows as selected.
        viewHolder.selectButton.setSelected(position == mSelectPos);
        final BookModel.DocsBean docsBean = dosc.get(position);
        if (docsBean != null) {
            viewHolder.bookName.setText(docsBean.getString_title());
            viewHolder.bookAuthor.setText(docsBean.getString_creator());
            viewHolder.bookPublisher.setText(docsBean.getString_publisher());
            viewHolder.questionLabel.setVisibility(isSelect ? View.VISIBLE : View.GONE);
            viewHolder.selectButton.setVisibility(isSelect ? View.VISIBLE : View.GONE);
            // The description and the selection widgets exclude each other: select mode hides the
            // abstract, and browse mode hides the button and label.
            viewHolder.bookDesc.setVisibility(isSelect ? View.GONE : View.VISIBLE);
            viewHolder.bookDesc.setText(docsBean.getString_abstract());

            List<String> multivalued_config = docsBean.getMultivalued_config();
            // the third config entry holds the question flag
            String questionConfig = multivalued_config.get(2);
            if (isSelect) {
                // Overrides the visibility set above. "QUESTION:0" hides the label with INVISIBLE,
                // keeping its space, and any other value shows it.
                viewHolder.questionLabel.setVisibility(questionConfig.equals("QUESTION:0") ? View.INVISIBLE : View.VISIBLE);
            }

            ImageHelper.loadBookCoverImageWithSize(docsBean.getString_cover(), viewHolder.bookCover);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelect) {
                        // position is the final parameter captured by this binding's listener, and
                        // each getView call with a record replaces the listener, so the tap
                        // records the row's current position.
                        mSelectPos = position;
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(v.getContext(), WRSWebActivity.class);
                        // The detail route is the local H5 index page with the book's key after
                        // the hash, sent as the intent action.
                        String url = "file://" + WRKFileUtil.getH5Path() + File.separator + "app/index.html#/detail/" + docsBean.getUkey();
                        intent.setAction(url);
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }

        return convertView;
    }

    public List<BookModel.DocsBean> getDocs() {
        return dosc;
    }

    /**
     * Returns null while nothing is selected or when the stored position lies past the end of the
     * current list.
     */
    public BookModel.DocsBean getSelectBook() {
        if (mSelectPos >= 0 && mSelectPos < dosc.size()) {
            return dosc.get(mSelectPos);
        }
        return null;
    }

    static class ViewHolder {
        @Bind(R.id.book_cover)
        ImageView bookCover;
        @Bind(R.id.book_name)
        TextView bookName;
        @Bind(R.id.book_author)
        TextView bookAuthor;
        @Bind(R.id.book_publisher)
        TextView bookPublisher;
        @Bind(R.id.book_desc)
        TextView bookDesc;
        @Bind(R.id.question_label)
        ImageView questionLabel;
        @Bind(R.id.select_button)
        ImageView selectButton;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
