package cc.dorrario.mvp.view;

/**
 * Shared contract of the verification code, registration, password reset and bind phone views.
 */
public interface IdentifyCodeView extends BaseView {
    String getPhone();

    void onCountdownTick(int seconds);

    boolean shouldCountDown();

    void enableSendCode();

    void onCodeSent();
}
