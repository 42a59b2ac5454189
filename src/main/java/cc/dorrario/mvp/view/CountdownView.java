package cc.dorrario.mvp.view;

/**
 * Exercise view that supplies the countdown text and a hint.
 */
public interface CountdownView extends ExerciseView {
    String getCountdownText();

    void startCountdown();

    String getHint();
}
