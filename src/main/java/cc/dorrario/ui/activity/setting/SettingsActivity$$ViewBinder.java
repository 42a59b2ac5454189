/*
 * Copies the settings screen's five views from the source into the activity's fields and clears
 * them again. bind looks up each id with findRequiredView, which fails with the quoted field name
 * if the layout lacks that id, then casts the view to the field's type. unbind sets every field
 * back to null so the activity no longer holds the views.
 */
package cc.dorrario.ui.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class SettingsActivity$$ViewBinder<T extends cc.dorrario.ui.activity.setting.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toggle_button, "field 'toggleButton'");
    target.toggleButton = finder.castView(view, R.id.toggle_button, "field 'toggleButton'");
    view = finder.findRequiredView(source, R.id.sd_setting_avatar, "field 'userAvatarView'");
    target.userAvatarView = finder.castView(view, R.id.sd_setting_avatar, "field 'userAvatarView'");
    view = finder.findRequiredView(source, R.id.tv_setting_user_name, "field 'userNameTextView'");
    target.userNameTextView = finder.castView(view, R.id.tv_setting_user_name, "field 'userNameTextView'");
    view = finder.findRequiredView(source, R.id.tv_setting_account, "field 'userPhoneTextView'");
    target.userPhoneTextView = finder.castView(view, R.id.tv_setting_account, "field 'userPhoneTextView'");
    view = finder.findRequiredView(source, R.id.toggle_button_layout, "field 'toggleButtonLayout'");
    // The layout is stored as a plain View, so no cast is needed.
    target.toggleButtonLayout = view;
  }

  @Override public void unbind(T target) {
    target.toggleButton = null;
    target.userAvatarView = null;
    target.userNameTextView = null;
    target.userPhoneTextView = null;
    target.toggleButtonLayout = null;
  }
}
