/*
 * Links the four annotated view fields of a user list holder to views found in the given source,
 * and clears those fields again on unbind.
 */
package io.ellefen.amaretto.ui.search_users.adapters;

import android.view.View;

import butterknife.ButterKnife;

import gay.dating.keyhole.R;

public class UserListAdapter$UserVH$$ViewBinder<T extends UserListAdapter.UserVH> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout that lacks any of these ids fails here instead of leaving
   * a null field behind.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.placeholder, "field 'placeholder'");
    target.placeholder = finder.castView(view, R.id.placeholder, "field 'placeholder'");
    view = finder.findRequiredView(source, R.id.quickDislike, "field 'quickDislike'");
    target.quickDislike = finder.castView(view, R.id.quickDislike, "field 'quickDislike'");
    view = finder.findRequiredView(source, R.id.lock, "field 'lock'");
    target.lock = finder.castView(view, R.id.lock, "field 'lock'");
    view = finder.findRequiredView(source, R.id.progressSpin, "field 'progressSpin'");
    target.progressSpin = finder.castView(view, R.id.progressSpin, "field 'progressSpin'");
  }

  /**
   * Nulling the fields drops the holder's references to the views.
   */
  @Override public void unbind(T target) {
    target.placeholder = null;
    target.quickDislike = null;
    target.lock = null;
    target.progressSpin = null;
  }
}
