/*
 * Connects DataTodayPracticeFragment's two bound fields to its layout. bind finds each required
 * view by id, casts it to the field's type and assigns it, and unbind sets both fields back to
 * null. The quoted field names are what ButterKnife reports when a required view is missing.
 */
package cc.dorrario.ui.fragment.data;

import android.view.View;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class DataTodayPracticeFragment$$ViewBinder<T extends DataTodayPracticeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.data_today_practice_detail, "field 'practiceRecyclerView'");
    target.practiceRecyclerView = finder.castView(view, R.id.data_today_practice_detail, "field 'practiceRecyclerView'");
    view = finder.findRequiredView(source, R.id.today_practice_progress, "field 'practicePercentTextView'");
    target.practicePercentTextView = finder.castView(view, R.id.today_practice_progress, "field 'practicePercentTextView'");
  }

  @Override public void unbind(T target) {
    target.practiceRecyclerView = null;
    target.practicePercentTextView = null;
  }
}
