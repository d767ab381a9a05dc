/*
 * Binds the seven view fields of a LikesFragment from a layout source by resource id, then clears
 * them all again on unbind.
 */
package io.ellefen.amaretto.ui.search_users.likes;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import gay.dating.keyhole.R;

public class LikesFragment$$ViewBinder<T extends LikesFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls looks up the view with findRequiredView, then casts it to the field's
   * declared type with castView. The quoted text names the field, so a missing view or wrong type
   * can report which field failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refresher, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresher, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.nosoul, "field 'nosoul'");
    target.nosoul = finder.castView(view, R.id.nosoul, "field 'nosoul'");
    view = finder.findRequiredView(source, R.id.targetIncl, "field 'targetIncl'");
    target.targetIncl = finder.castView(view, R.id.targetIncl, "field 'targetIncl'");
    view = finder.findRequiredView(source, R.id.femaleBtn, "field 'femaleBtn'");
    target.femaleBtn = finder.castView(view, R.id.femaleBtn, "field 'femaleBtn'");
    view = finder.findRequiredView(source, R.id.maleBtn, "field 'maleBtn'");
    target.maleBtn = finder.castView(view, R.id.maleBtn, "field 'maleBtn'");
    view = finder.findRequiredView(source, R.id.elseBtn, "field 'elseBtn'");
    target.elseBtn = finder.castView(view, R.id.elseBtn, "field 'elseBtn'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  /**
   * Sets every field that bind filled back to null, so the fragment keeps no references to views
   * from a layout it no longer shows.
   */
  @Override public void unbind(T target) {
    target.refreshLayout = null;
    target.nosoul = null;
    target.targetIncl = null;
    target.femaleBtn = null;
    target.maleBtn = null;
    target.elseBtn = null;
    target.progressBar = null;
  }
}
