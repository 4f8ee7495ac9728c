/*
 * Binds the view with id root in the inflated layout to the fragment's mRoot field, failing when
 * it is missing, and clears that field again on unbind.
 */
package com.teldazo.cleanmessaginglite.ui.WhiteSpamList;

import android.view.View;

import butterknife.ButterKnife;

import com.teldazo.cleanmessaginglite.R;

public class SpamList$$ViewBinder<T extends com.teldazo.cleanmessaginglite.ui.WhiteSpamList.SpamList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.mRoot = view;
  }

  @Override public void unbind(T target) {
    target.mRoot = null;
  }
}
