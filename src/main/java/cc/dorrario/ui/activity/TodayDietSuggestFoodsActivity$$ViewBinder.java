/*
 * Wires TodayDietSuggestFoodsActivity's tab layout, shape indicator and view pager fields to their
 * layout ids. It uses the same find-then-cast step per field, where findRequiredView fails with
 * the quoted description if an id is missing. unbind nulls the three fields.
 */
package cc.dorrario.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.ui.widget.ShapeIndicatorView;

public class TodayDietSuggestFoodsActivity$$ViewBinder<T extends TodayDietSuggestFoodsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.diet_suggest_tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.diet_suggest_tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.diet_suggest_shape_indicator, "field 'mShapeIndicator'");
    target.mShapeIndicator = finder.castView(view, R.id.diet_suggest_shape_indicator, "field 'mShapeIndicator'");
    view = finder.findRequiredView(source, R.id.diet_suggest_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.diet_suggest_view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mShapeIndicator = null;
    target.mViewPager = null;
  }
}
