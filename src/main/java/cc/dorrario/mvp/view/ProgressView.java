package cc.dorrario.mvp.view;

/**
 * Rest and target counts shown on a view that can also be paused and resumed.
 */
public interface ProgressView extends SnsLoginView {
    void showCount(int restCount);
    void showBreakTime(int breakTime);
    void showTargetCount(int targetCount);
}
