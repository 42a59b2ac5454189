/*
 * Fills TodayDataActivity's practice and diet tab-title fields from the layout, casting each found
 * view to TextView, and nulls both fields in unbind.
 */
package cc.dorrario.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class TodayDataActivity$$ViewBinder<T extends TodayDataActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, so both titles
    // must exist in the activity_daily_data layout that the activity sets.
    view = finder.findRequiredView(source, R.id.data_today_practice_title, "field 'practiceTextView'");
    target.practiceTextView = finder.castView(view, R.id.data_today_practice_title, "field 'practiceTextView'");
    view = finder.findRequiredView(source, R.id.data_today_diet_title, "field 'dietTextView'");
    target.dietTextView = finder.castView(view, R.id.data_today_diet_title, "field 'dietTextView'");
  }

  @Override
  public void unbind(T target) {
    target.practiceTextView = null;
    target.dietTextView = null;
  }
}
