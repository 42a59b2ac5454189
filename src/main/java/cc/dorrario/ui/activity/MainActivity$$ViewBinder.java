/*
 * Connects each view field of MainActivity to the view with its layout id, and drops those links
 * again. ButterKnife.bind in MainActivity.onCreate leads to bind, with the activity as both target
 * and source, and ButterKnife.unbind in onDestroy leads to unbind. The field names and ids here
 * must match the @Bind annotations on MainActivity, since the fields are assigned directly by
 * name.
 */
package cc.dorrario.ui.activity;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.ui.widget.ShapeIndicatorView;

/**
 * Binds the view fields of MainActivity by id in the order they are declared. Each field keeps its
 * bound view until unbind is called.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.shape_indicator, "field 'mShapeIndicator'");
    target.mShapeIndicator = finder.castView(view, R.id.shape_indicator, "field 'mShapeIndicator'");
    view = finder.findRequiredView(source, R.id.home_drawer, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.home_drawer, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.home_nav, "field 'mNavigationView'");
    target.mNavigationView = finder.castView(view, R.id.home_nav, "field 'mNavigationView'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tv_duration, "field 'mDurationView'");
    target.mDurationView = finder.castView(view, R.id.tv_duration, "field 'mDurationView'");
    view = finder.findRequiredView(source, R.id.tv_burn_fat, "field 'mBurnFatView'");
    target.mBurnFatView = finder.castView(view, R.id.tv_burn_fat, "field 'mBurnFatView'");
    view = finder.findRequiredView(source, R.id.tv_add_up_day, "field 'mDaysView'");
    target.mDaysView = finder.castView(view, R.id.tv_add_up_day, "field 'mDaysView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mTabLayout = null;
    target.mShapeIndicator = null;
    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.mViewPager = null;
    target.mDurationView = null;
    target.mBurnFatView = null;
    target.mDaysView = null;
    target.mRefreshLayout = null;
  }
}
