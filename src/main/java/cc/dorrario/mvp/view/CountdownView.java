package cc.dorrario.mvp.view;

/**
 * Exercise view that supplies the countdown text and a hint.
 */
public interface CountdownView extends IdentifyCodeView {
    String getCountdownText();

    void startCountdown();

    String getHint();
}
