/*
 * Wires TodayDietRecordActivity's six annotated view fields to views in the inflated layout and
 * releases them again. bind runs the same two steps for each field: findRequiredView looks the id
 * up in source and fails with the quoted field description when it is absent, then castView casts
 * the view to the field's declared type. ButterKnife.bind and ButterKnife.unbind in the activity
 * drive the two methods.
 */
package cc.dorrario.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class TodayDietRecordActivity$$ViewBinder<T extends TodayDietRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.today_target_energy, "field 'targetEnergyTextView'");
    target.targetEnergyTextView = finder.castView(view, R.id.today_target_energy, "field 'targetEnergyTextView'");
    view = finder.findRequiredView(source, R.id.today_energy, "field 'energyTextView'");
    target.energyTextView = finder.castView(view, R.id.today_energy, "field 'energyTextView'");
    view = finder.findRequiredView(source, R.id.today_energy_title, "field 'energyTitleTextView'");
    target.energyTitleTextView = finder.castView(view, R.id.today_energy_title, "field 'energyTitleTextView'");
    view = finder.findRequiredView(source, R.id.today_diet_the_rest_energy, "field 'restEnergyTextView'");
    target.restEnergyTextView = finder.castView(view, R.id.today_diet_the_rest_energy, "field 'restEnergyTextView'");
    view = finder.findRequiredView(source, R.id.action_menu, "field 'actionTextView'");
    target.actionTextView = finder.castView(view, R.id.action_menu, "field 'actionTextView'");
    view = finder.findRequiredView(source, R.id.today_diet_list_layout, "field 'todayDietListLayout'");
    target.todayDietListLayout = finder.castView(view, R.id.today_diet_list_layout, "field 'todayDietListLayout'");
  }

  /**
   * Clears exactly the fields bind sets, so the activity stops holding its views; a field added to
   * bind needs a matching null here.
   */
  @Override public void unbind(T target) {
    target.targetEnergyTextView = null;
    target.energyTextView = null;
    target.energyTitleTextView = null;
    target.restEnergyTextView = null;
    target.actionTextView = null;
    target.todayDietListLayout = null;
  }
}
