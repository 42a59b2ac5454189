package cc.dorrario.mvp.view;

/**
 * Registration form: password, verification code, portrait and nickname.
 */
public interface RegisterView extends IdentifyCodeView {
    String getPassword();

    String getCode();

    String getPortrait();

    void onRegistered();

    String getNickname();
}
