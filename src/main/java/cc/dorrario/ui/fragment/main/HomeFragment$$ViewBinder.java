/*
 * Connects HomeFragment's view fields to the views of a layout and disconnects them again. bind
 * looks up each of the eight ids in source through finder as a required view and casts it to the
 * field's type. unbind sets the same eight fields back to null, so the fragment holds no views
 * once its view is gone.
 */
package cc.dorrario.ui.fragment.main;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.ui.widget.ShapeIndicatorView;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field name only describes the field in the error raised when the id is
        // missing or the cast fails.
        view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
        target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
        view = finder.findRequiredView(source, R.id.shape_indicator, "field 'mShapeIndicator'");
        target.mShapeIndicator = finder.castView(view, R.id.shape_indicator, "field 'mShapeIndicator'");
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.tv_duration, "field 'mDurationView'");
        target.mDurationView = finder.castView(view, R.id.tv_duration, "field 'mDurationView'");
        view = finder.findRequiredView(source, R.id.tv_burn_fat, "field 'mBurnFatView'");
        target.mBurnFatView = finder.castView(view, R.id.tv_burn_fat, "field 'mBurnFatView'");
        view = finder.findRequiredView(source, R.id.tv_add_up_day, "field 'mDaysView'");
        target.mDaysView = finder.castView(view, R.id.tv_add_up_day, "field 'mDaysView'");
        view = finder.findRequiredView(source, R.id.fragment_home_title, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.fragment_home_title, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field that bind set, so HomeFragment code that runs after this must check
        // these fields for null.
        target.mTabLayout = null;
        target.mShapeIndicator = null;
        target.mViewPager = null;
        target.mDurationView = null;
        target.mBurnFatView = null;
        target.mDaysView = null;
        target.titleTextView = null;
        target.mRefreshLayout = null;
    }
}
