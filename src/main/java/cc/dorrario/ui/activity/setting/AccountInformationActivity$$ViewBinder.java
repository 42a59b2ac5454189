/*
 * Binds four view fields of an AccountInformationActivity to views looked up by id in source, and
 * unbind sets them back to null. findRequiredView reports a missing view with the quoted field
 * description, and castView casts each view to its field's declared type. The ids match the @Bind
 * annotations on those fields.
 */
package cc.dorrario.ui.activity.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.dorrario.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class AccountInformationActivity$$ViewBinder<T extends AccountInformationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_nick_name, "field 'userNameTextView'");
    target.userNameTextView = finder.castView(view, R.id.setting_nick_name, "field 'userNameTextView'");
    view = finder.findRequiredView(source, R.id.sd_setting_avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.sd_setting_avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.setting_user_account, "field 'userAccountTextView'");
    target.userAccountTextView = finder.castView(view, R.id.setting_user_account, "field 'userAccountTextView'");
    view = finder.findRequiredView(source, R.id.tv_exit, "field 'exitTextView'");
    target.exitTextView = finder.castView(view, R.id.tv_exit, "field 'exitTextView'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the view references here is what ButterKnife.unbind in the activity's onDestroy
    // relies on.
    target.userNameTextView = null;
    target.avatarView = null;
    target.userAccountTextView = null;
    target.exitTextView = null;
  }
}
