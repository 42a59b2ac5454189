/*
 * Connects SplashActivity's two view fields to the views with ids launch_image and default_image,
 * and clears them again on unbind. Both lookups are required, so ButterKnife reports the quoted
 * field description when either view is missing.
 */
package cc.dorrario.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.launch_image, "field 'launchImageView'");
    target.launchImageView = finder.castView(view, R.id.launch_image, "field 'launchImageView'");
    view = finder.findRequiredView(source, R.id.default_image, "field 'defaultView'");
    target.defaultView = view;
  }

  @Override
  public void unbind(T target) {
    target.launchImageView = null;
    target.defaultView = null;
  }
}
