/*
 * Butter Knife binder for ModifyPlanActivity. bind looks up each of the activity's seven bound
 * views by id in the source and stores it in the matching field, casting where the field type is
 * narrower than View. unbind sets all seven back to null, so the activity keeps no view references
 * afterwards. A layout without any of these ids makes bind fail at its lookup.
 */
package cc.dorrario.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class ModifyPlanActivity$$ViewBinder<T extends ModifyPlanActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.modify_plan_content_layout, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.modify_plan_content_layout, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.modify_plan_button, "field 'modifyButton'");
    target.modifyButton = finder.castView(view, R.id.modify_plan_button, "field 'modifyButton'");
    // firstPracticeView and both divider fields are typed View, so they are stored without
    // castView.
    view = finder.findRequiredView(source, R.id.first_practice_layout, "field 'firstPracticeView'");
    target.firstPracticeView = view;
    view = finder.findRequiredView(source, R.id.practice_type_title, "field 'practiceTypeTitle'");
    target.practiceTypeTitle = finder.castView(view, R.id.practice_type_title, "field 'practiceTypeTitle'");
    view = finder.findRequiredView(source, R.id.divider_line, "field 'dividerLine'");
    target.dividerLine = view;
    view = finder.findRequiredView(source, R.id.divider_line_short, "field 'shortDividerLine'");
    target.shortDividerLine = view;
    view = finder.findRequiredView(source, R.id.reset_plan_button, "field 'resetButton'");
    target.resetButton = finder.castView(view, R.id.reset_plan_button, "field 'resetButton'");
  }

  @Override public void unbind(T target) {
    target.contentLayout = null;
    target.modifyButton = null;
    target.firstPracticeView = null;
    target.practiceTypeTitle = null;
    target.dividerLine = null;
    target.shortDividerLine = null;
    target.resetButton = null;
  }
}
