/*
 * Binds three TextView fields of an ErrorActivity to views looked up by id, and unbind clears them
 * again; bind must run after the layout is set so the lookups can find the views.
 */
package io.ellefen.amaretto.ui.error;

import android.view.View;

import butterknife.ButterKnife;

import gay.dating.keyhole.R;

public class ErrorActivity$$ViewBinder<T extends ErrorActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and the quoted field name labels the failure raised when a view is
    // missing; errorText comes from the titleTarget id.
    view = finder.findRequiredView(source, R.id.titleTarget, "field 'errorText'");
    target.errorText = finder.castView(view, R.id.titleTarget, "field 'errorText'");
    view = finder.findRequiredView(source, R.id.appealBtn, "field 'appealBtn'");
    target.appealBtn = finder.castView(view, R.id.appealBtn, "field 'appealBtn'");
    view = finder.findRequiredView(source, R.id.contentRules, "field 'contentRules'");
    target.contentRules = finder.castView(view, R.id.contentRules, "field 'contentRules'");
  }

  @Override
  public void unbind(T target) {
    target.errorText = null;
    target.appealBtn = null;
    target.contentRules = null;
  }
}
