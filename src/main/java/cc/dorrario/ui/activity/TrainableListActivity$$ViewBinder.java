/*
 * Copies four views from the inflated layout into the activity's bound fields and clears them
 * again on unbind. Each view is looked up by id as a required view and cast to its field's type.
 * The quoted field name passed with each lookup is what ButterKnife reports if the view is missing
 * or has the wrong type.
 */
package cc.dorrario.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class TrainableListActivity$$ViewBinder<T extends cc.dorrario.ui.activity.TrainableListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_train_start, "field 'mStartButton'");
    target.mStartButton = finder.castView(view, R.id.btn_train_start, "field 'mStartButton'");
    view = finder.findRequiredView(source, R.id.tv_train_duration, "field 'durationView'");
    target.durationView = finder.castView(view, R.id.tv_train_duration, "field 'durationView'");
    view = finder.findRequiredView(source, R.id.tv_train_burn_fat, "field 'fatView'");
    target.fatView = finder.castView(view, R.id.tv_train_burn_fat, "field 'fatView'");
    view = finder.findRequiredView(source, R.id.tv_train_intensity, "field 'intensityView'");
    target.intensityView = finder.castView(view, R.id.tv_train_intensity, "field 'intensityView'");
  }

  /**
   * Nulls the same four fields so the activity keeps no view references once ButterKnife.unbind
   * runs, which the activity does in onDestroy.
   */
  @Override public void unbind(T target) {
    target.mStartButton = null;
    target.durationView = null;
    target.fatView = null;
    target.intensityView = null;
  }
}
