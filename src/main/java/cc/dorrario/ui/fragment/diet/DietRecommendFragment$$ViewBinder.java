/*
 * Connects DietRecommendFragment's four bound fields to their views in the layout. bind looks up
 * each required view by id and assigns it to the matching field, and unbind nulls all four. The
 * quoted field names are what ButterKnife reports when a required view is missing from the layout.
 */
package cc.dorrario.ui.fragment.diet;

import android.view.View;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class DietRecommendFragment$$ViewBinder<T extends DietRecommendFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.change_fragment_to_record, "field 'toRecordView'");
    target.toRecordView = finder.castView(view, R.id.change_fragment_to_record, "field 'toRecordView'");
    view = finder.findRequiredView(source, R.id.item_diet_meat_layout, "field 'placeholderView'");
    // placeholderView is declared as a plain View, so it is assigned without a cast.
    target.placeholderView = view;
    view = finder.findRequiredView(source, R.id.diet_recommend_content, "field 'mealLayout'");
    target.mealLayout = finder.castView(view, R.id.diet_recommend_content, "field 'mealLayout'");
    view = finder.findRequiredView(source, R.id.diet_detail, "field 'foodDetailTextView'");
    target.foodDetailTextView = finder.castView(view, R.id.diet_detail, "field 'foodDetailTextView'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields releases the views so the fragment no longer refers to them after its
    // view is destroyed.
    target.toRecordView = null;
    target.placeholderView = null;
    target.mealLayout = null;
    target.foodDetailTextView = null;
  }
}
