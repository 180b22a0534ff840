/*
 * Binds the seven views of one book_item row into a WRSBookListAdapter.ViewHolder;
 * ButterKnife.bind in the holder's constructor reaches this class. Every lookup is required, so a
 * row layout missing any of these ids fails at binding instead of leaving a null field. unbind
 * nulls all seven references.
 */
package com.ixneren.wrstudent.reader;

import android.view.View;

import butterknife.ButterKnife;

import com.ixneren.wrstudent.R;

public class WRSBookListAdapter$ViewHolder$$ViewBinder<T extends com.ixneren.wrstudent.reader.WRSBookListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // source is the row view passed to ButterKnife.bind. castView casts each found view to the
    // holder field's declared type, such as ImageView for bookCover.
    view = finder.findRequiredView(source, R.id.book_cover, "field 'bookCover'");
    target.bookCover = finder.castView(view, R.id.book_cover, "field 'bookCover'");
    view = finder.findRequiredView(source, R.id.book_name, "field 'bookName'");
    target.bookName = finder.castView(view, R.id.book_name, "field 'bookName'");
    view = finder.findRequiredView(source, R.id.book_author, "field 'bookAuthor'");
    target.bookAuthor = finder.castView(view, R.id.book_author, "field 'bookAuthor'");
    view = finder.findRequiredView(source, R.id.book_publisher, "field 'bookPublisher'");
    target.bookPublisher = finder.castView(view, R.id.book_publisher, "field 'bookPublisher'");
    view = finder.findRequiredView(source, R.id.book_desc, "field 'bookDesc'");
    target.bookDesc = finder.castView(view, R.id.book_desc, "field 'bookDesc'");
    view = finder.findRequiredView(source, R.id.question_label, "field 'questionLabel'");
    target.questionLabel = finder.castView(view, R.id.question_label, "field 'questionLabel'");
    view = finder.findRequiredView(source, R.id.select_button, "field 'selectButton'");
    target.selectButton = finder.castView(view, R.id.select_button, "field 'selectButton'");
  }

  @Override
  public void unbind(T target) {
    // No listeners are set here; the adapter attaches the row click itself in getView.
    target.bookCover = null;
    target.bookName = null;
    target.bookAuthor = null;
    target.bookPublisher = null;
    target.bookDesc = null;
    target.questionLabel = null;
    target.selectButton = null;
  }
}
