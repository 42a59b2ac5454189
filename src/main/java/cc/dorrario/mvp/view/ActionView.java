package cc.dorrario.mvp.view;

/**
 * Redeclares pause and resume from TrainingControl without changing their contract.
 */
public interface ActionView extends TrainingControl {
    String getActionName();

    String getActionDesc();

    @Override
    void pause();

    @Override
    void resume();
}
