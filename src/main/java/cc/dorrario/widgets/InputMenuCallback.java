package cc.dorrario.widgets;

import android.view.MotionEvent;
import android.view.View;

/**
 * Events from PrimaryInputMenuView to the box that hosts it (ChatInputBox).
 */
public interface InputMenuCallback {
    void toggleExtension();
    void hideExtension();
    void switchToKeyboard();
    void sendMessage();
    boolean onTouch(View v, MotionEvent event);
    /** Called when "@" is typed before the caret. */
    void onAtTyped();
    boolean isExtensionShowing();
    void toggleEmoticonPanel();
}
