/*
 * Binds the member list's RecyclerView, found by id in source, to AtActivity's recyclerView field,
 * and sets that field back to null on unbind.
 */
package cc.dorrario.ui.activity;

import android.view.View;

import cc.dorrario.R;

public class AtActivity$$ViewBinder<T extends cc.dorrario.ui.activity.AtActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
