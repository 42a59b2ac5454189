/*
 * Copies the activity's seven bound views into its fields by resource id. bind looks each one up
 * in the source and fails with the quoted field description when an id is missing. Six of the
 * views are cast to their field's widget type. unbind sets the same seven fields back to null, and
 * the activity's listeners depend on bind having run first.
 */
package cc.dorrario.ui.activity.setting;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class BindAccountPhoneActivity$$ViewBinder<T extends BindAccountPhoneActivity> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.codeEditView = finder.castView(finder.findRequiredView(source, R.id.code_number, "field 'codeEditView'"), R.id.code_number, "field 'codeEditView'");
        target.sendCodeTimeTextView = finder.castView(finder.findRequiredView(source, R.id.send_code_time, "field 'sendCodeTimeTextView'"), R.id.send_code_time, "field 'sendCodeTimeTextView'");
        target.passWordEditView = finder.castView(finder.findRequiredView(source, R.id.bind_password, "field 'passWordEditView'"), R.id.bind_password, "field 'passWordEditView'");
        target.passWordEye = finder.castView(finder.findRequiredView(source, R.id.bind_password_eye, "field 'passWordEye'"), R.id.bind_password_eye, "field 'passWordEye'");
        target.nickEditView = finder.castView(finder.findRequiredView(source, R.id.nick_name, "field 'nickEditView'"), R.id.nick_name, "field 'nickEditView'");
        target.nextButton = finder.castView(finder.findRequiredView(source, R.id.next_button, "field 'nextButton'"), R.id.next_button, "field 'nextButton'");
        // No cast here, because bindLayout is declared as a plain View.
        target.bindLayout = finder.findRequiredView(source, R.id.bind_account_operate_layout, "field 'bindLayout'");
    }

    /**
     * After this runs, every bound field reads null, so the activity must not touch its views
     * again.
     */
    public void unbind(T target) {
        target.codeEditView = null;
        target.sendCodeTimeTextView = null;
        target.passWordEditView = null;
        target.passWordEye = null;
        target.nickEditView = null;
        target.nextButton = null;
        target.bindLayout = null;
    }
}
