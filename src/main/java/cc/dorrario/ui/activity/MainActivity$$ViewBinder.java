package cc.dorrario.ui.activity;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import cc.dorrario.R;

/**
 * Binds the view fields of MainActivity by id in the order they are declared. Each field keeps its
 * bound view until unbind is called.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout has no view with this id. The field name is passed
    // only for the error message.
    view = finder.findRequiredView(source, R.id.home_drawer, "field 'mDrawerLayout'");
    // castView casts to the field's declared type and reports a mismatch under the same field
    // name.
    target.mDrawerLayout = finder.castView(view, R.id.home_drawer, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.home_nav, "field 'mNavigationView'");
    target.mNavigationView = finder.castView(view, R.id.home_nav, "field 'mNavigationView'");
  }

  /**
   * Nulls every bound field so the activity holds no views after unbind. Any field used afterwards
   * is null.
   */
  @Override
  public void unbind(T target) {
    target.mDrawerLayout = null;
    target.mNavigationView = null;
  }
}
