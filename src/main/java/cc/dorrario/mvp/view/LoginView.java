package cc.dorrario.mvp.view;

/**
 * Redeclares onLoginRejected and onLoginSuccess from SnsLoginView without changing their contract.
 */
public interface LoginView extends SnsLoginView {
    String getPhone();

    String getPassword();

    @Override
    void onLoginRejected();

    @Override
    void onLoginSuccess();
}
