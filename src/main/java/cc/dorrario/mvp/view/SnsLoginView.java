package cc.dorrario.mvp.view;

/**
 * Login outcome contract shared by BindSnsView and LoginView.
 */
public interface SnsLoginView extends BaseView {
    void onLoginRejected();
    void onLoginSuccess();
}
