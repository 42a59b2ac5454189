/*
 * Connects DietDailyRecordFragment's recyclerView field to its layout view by id, casting it on
 * bind. unbind clears the field again, and the quoted name is what ButterKnife reports if the view
 * is missing.
 */
package cc.dorrario.ui.fragment.diet;

import android.view.View;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class DietDailyRecordFragment$$ViewBinder<T extends DietDailyRecordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.diet_daily_record_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.diet_daily_record_recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
