/*
 * Binds the four views that PushSettingActivity marks with @Bind. Each is looked up by id in the
 * source, and each is cast when the field has a narrower type. The unbind method clears all four.
 * findRequiredView reports the quoted field description when an id is missing, so the layout must
 * contain every one of these ids.
 */
package cc.dorrario.ui.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.dorrario.R;

import com.rey.material.widget.Switch;

public class PushSettingActivity$$ViewBinder<T extends PushSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toggle_button, "field 'toggleButton'");
    target.toggleButton = finder.<Switch>castView(view, R.id.toggle_button, "field 'toggleButton'");
    view = finder.findRequiredView(source, R.id.push_time_layout, "field 'timeLayout'");
    // timeLayout is declared as a plain View, so it is assigned without a cast.
    target.timeLayout = view;
    view = finder.findRequiredView(source, R.id.push_time, "field 'timeTextView'");
    target.timeTextView = finder.<TextView>castView(view, R.id.push_time, "field 'timeTextView'");
    view = finder.findRequiredView(source, R.id.tool_bar_back_image, "field 'backButton'");
    target.backButton = finder.<ImageView>castView(view, R.id.tool_bar_back_image, "field 'backButton'");
  }

  /**
   * Nulls every bound field so the activity holds no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.toggleButton = null;
    target.timeLayout = null;
    target.timeTextView = null;
    target.backButton = null;
  }
}
