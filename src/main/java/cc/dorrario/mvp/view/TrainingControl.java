package cc.dorrario.mvp.view;

/**
 * Pause and resume contract shared by ProgressView and ActionView.
 */
public interface TrainingControl extends BaseView {
    void pause();
    void resume();
}
