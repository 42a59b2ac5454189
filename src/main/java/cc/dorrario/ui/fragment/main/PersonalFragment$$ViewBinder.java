/*
 * Binds PersonalFragment's six view fields to its layout and clears them again. bind finds each id
 * in source as a required view. The four typed fields go through castView, while periodLayout and
 * coachNoticeView are plain View fields and take the found view as it is. unbind nulls all six, so
 * callbacks that outlive the view can detect that it is gone.
 */
package cc.dorrario.ui.fragment.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.dorrario.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rey.material.widget.Switch;

public class PersonalFragment$$ViewBinder<T extends PersonalFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toggle_button, "field 'toggleButton'");
        target.toggleButton = finder.castView(view, R.id.toggle_button, "field 'toggleButton'");
        view = finder.findRequiredView(source, R.id.sd_setting_avatar, "field 'userAvatarView'");
        target.userAvatarView = finder.castView(view, R.id.sd_setting_avatar, "field 'userAvatarView'");
        view = finder.findRequiredView(source, R.id.tv_setting_user_name, "field 'userNameTextView'");
        target.userNameTextView = finder.castView(view, R.id.tv_setting_user_name, "field 'userNameTextView'");
        view = finder.findRequiredView(source, R.id.tv_setting_account, "field 'userPhoneTextView'");
        target.userPhoneTextView = finder.castView(view, R.id.tv_setting_account, "field 'userPhoneTextView'");
        view = finder.findRequiredView(source, R.id.personal_period_layout, "field 'periodLayout'");
        // No cast is needed because the field is declared as View.
        target.periodLayout = view;
        view = finder.findRequiredView(source, R.id.coach_notice, "field 'coachNoticeView'");
        target.coachNoticeView = view;
    }

    @Override
    public void unbind(T target) {
        // The null checks on toggleButton in PersonalFragment's request callbacks rely on these
        // fields being nulled.
        target.toggleButton = null;
        target.userAvatarView = null;
        target.userNameTextView = null;
        target.userPhoneTextView = null;
        target.periodLayout = null;
        target.coachNoticeView = null;
    }
}
