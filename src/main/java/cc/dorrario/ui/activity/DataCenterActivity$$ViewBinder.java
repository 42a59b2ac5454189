/*
 * Binds six views of the data screen to DataCenterActivity's fields: the fat, duration and
 * day-count texts, the tab indicator, the pager and the selector line. Each is found by id in
 * source and cast to the field's type. unbind sets all six fields back to null.
 */
package cc.dorrario.ui.activity;

import android.view.View;

import cc.dorrario.R;

public class DataCenterActivity$$ViewBinder<T extends cc.dorrario.ui.activity.DataCenterActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_burn_fat, "field 'mFatView'");
    target.mFatView = finder.castView(view, R.id.tv_burn_fat, "field 'mFatView'");
    view = finder.findRequiredView(source, R.id.tv_duration, "field 'mDurationView'");
    target.mDurationView = finder.castView(view, R.id.tv_duration, "field 'mDurationView'");
    view = finder.findRequiredView(source, R.id.tv_insist_date, "field 'mDayView'");
    target.mDayView = finder.castView(view, R.id.tv_insist_date, "field 'mDayView'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'myTabPageIndicator'");
    target.myTabPageIndicator = finder.castView(view, R.id.indicator, "field 'myTabPageIndicator'");
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.selector_line, "field 'lineView'");
    target.lineView = finder.castView(view, R.id.selector_line, "field 'lineView'");
  }

  /**
   * Clears every reference set by bind, so the activity no longer holds its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mFatView = null;
    target.mDurationView = null;
    target.mDayView = null;
    target.myTabPageIndicator = null;
    target.viewPager = null;
    target.lineView = null;
  }
}
