package cc.dorrario.mvp.view;

/**
 * Login outcome contract shared by ProgressView and LoginView.
 */
public interface SnsLoginView extends BaseView {
    void onLoginRejected();
    void onLoginSuccess();
}
