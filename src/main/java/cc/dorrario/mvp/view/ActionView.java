package cc.dorrario.mvp.view;

/**
 * Redeclares onLoginRejected and onLoginSuccess from SnsLoginView without changing their contract.
 */
public interface ActionView extends SnsLoginView {
    String getActionName();

    String getActionDesc();

    @Override
    void onLoginRejected();

    @Override
    void onLoginSuccess();
}
