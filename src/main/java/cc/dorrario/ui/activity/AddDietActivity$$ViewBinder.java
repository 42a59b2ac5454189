/*
 * Binds twelve views of the add-food screen to fields of AddDietActivity and clears them again.
 * bind looks up each required view by its id in source and casts it to the type of the field it
 * fills. unbind sets the same twelve fields back to null. The fields are assigned directly, so
 * none of them can be private in the activity.
 */
package cc.dorrario.ui.activity;

import android.view.View;

import cc.dorrario.R;

public class AddDietActivity$$ViewBinder<T extends cc.dorrario.ui.activity.AddDietActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Runs each lookup and cast in turn. A missing id or a view of the wrong type fails with the
   * quoted field description, so a layout change must keep every one of these ids with a matching
   * widget type.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.diet_add_food_name, "field 'foodNameTextView'");
    target.foodNameTextView = finder.castView(view, R.id.diet_add_food_name, "field 'foodNameTextView'");
    view = finder.findRequiredView(source, R.id.diet_add_food_information_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.diet_add_food_information_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.diet_add_food_weight, "field 'weightTextView'");
    target.weightTextView = finder.castView(view, R.id.diet_add_food_weight, "field 'weightTextView'");
    view = finder.findRequiredView(source, R.id.diet_add_food_unit, "field 'unitTextView'");
    target.unitTextView = finder.castView(view, R.id.diet_add_food_unit, "field 'unitTextView'");
    view = finder.findRequiredView(source, R.id.diet_add_food_energy_per_unit, "field 'energyTextView'");
    target.energyTextView = finder.castView(view, R.id.diet_add_food_energy_per_unit, "field 'energyTextView'");
    view = finder.findRequiredView(source, R.id.diet_add_food_selection, "field 'rulerView'");
    target.rulerView = finder.castView(view, R.id.diet_add_food_selection, "field 'rulerView'");
    view = finder.findRequiredView(source, R.id.diet_add_food_selection_little, "field 'littleRulerView'");
    target.littleRulerView = finder.castView(view, R.id.diet_add_food_selection_little, "field 'littleRulerView'");
    view = finder.findRequiredView(source, R.id.diet_add_food_unit_layout, "field 'unitLayout'");
    target.unitLayout = finder.castView(view, R.id.diet_add_food_unit_layout, "field 'unitLayout'");
    view = finder.findRequiredView(source, R.id.diet_add_food_add_button, "field 'addButton'");
    target.addButton = finder.castView(view, R.id.diet_add_food_add_button, "field 'addButton'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'errorLayout'");
    target.errorLayout = finder.castView(view, R.id.error_layout, "field 'errorLayout'");
    view = finder.findRequiredView(source, R.id.error_text, "field 'errorText'");
    target.errorText = finder.castView(view, R.id.error_text, "field 'errorText'");
    view = finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.content_layout, "field 'contentLayout'");
  }

  /**
   * Drops every reference set by bind, so the activity keeps no views once it is unbound. After
   * this, any handler that still touches these fields will find null.
   */
  @Override public void unbind(T target) {
    target.foodNameTextView = null;
    target.recyclerView = null;
    target.weightTextView = null;
    target.unitTextView = null;
    target.energyTextView = null;
    target.rulerView = null;
    target.littleRulerView = null;
    target.unitLayout = null;
    target.addButton = null;
    target.errorLayout = null;
    target.errorText = null;
    target.contentLayout = null;
  }
}
