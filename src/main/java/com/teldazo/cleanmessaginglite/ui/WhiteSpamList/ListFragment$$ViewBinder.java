/*
 * Binds the required view with id root to the fragment's mRoot field, failing with that field name
 * if it is missing, and sets mRoot back to null on unbind.
 */
package com.teldazo.cleanmessaginglite.ui.WhiteSpamList;

import android.view.View;

import butterknife.ButterKnife;

import com.teldazo.cleanmessaginglite.R;

/**
 * Binds mRoot to the root view, and clears it on unbind.
 */
public class ListFragment$$ViewBinder<T extends ListFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.root, "field 'mRoot'");
        target.mRoot = view;
    }

    @Override public void unbind(T target) {
        target.mRoot = null;
    }
}
