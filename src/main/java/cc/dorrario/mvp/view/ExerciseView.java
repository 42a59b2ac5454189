package cc.dorrario.mvp.view;

/**
 * Shared contract of the training, video player and countdown views.
 */
public interface ExerciseView extends BaseView {
    String getPhone();

    void updateProgress(int percent);

    boolean isPaused();

    void showDialog();

    void onFinish();
}
