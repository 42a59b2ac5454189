package cc.dorrario.mvp.view;

/**
 * Password reset form: the new password and the verification code.
 */
public interface ResetPasswordView extends IdentifyCodeView {
    String getPassword();

    void onPasswordReset();

    String getCode();
}
