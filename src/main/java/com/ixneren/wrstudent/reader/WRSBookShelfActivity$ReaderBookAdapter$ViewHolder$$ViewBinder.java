/*
 * Connects the four views of one bookshelf grid item to a ViewHolder. Each id is looked up as a
 * required view inside the item view and cast to its field's type; unbind clears those same four
 * fields. No listeners are set here, because the adapter attaches item clicks itself.
 */
package com.ixneren.wrstudent.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixneren.wrstudent.R;

public class WRSBookShelfActivity$ReaderBookAdapter$ViewHolder$$ViewBinder<T extends WRSBookShelfActivity.ReaderBookAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  /**
   * Runs when the ViewHolder constructor binds itself to a newly inflated item view, which is the
   * source here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.book_cover, "field 'bookCover'");
    target.bookCover = finder.castView(view, R.id.book_cover, "field 'bookCover'");
    view = finder.findRequiredView(source, R.id.read_progress, "field 'readProgress'");
    target.readProgress = finder.castView(view, R.id.read_progress, "field 'readProgress'");
    view = finder.findRequiredView(source, R.id.book_name, "field 'bookName'");
    target.bookName = finder.castView(view, R.id.book_name, "field 'bookName'");
    view = finder.findRequiredView(source, R.id.del_img, "field 'delImg'");
    target.delImg = finder.castView(view, R.id.del_img, "field 'delImg'");
  }

  @Override public void unbind(T target) {
    target.bookCover = null;
    target.readProgress = null;
    target.bookName = null;
    target.delImg = null;
  }
}
