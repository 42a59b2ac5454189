/*
 * Extends ToolbarActivity with input helpers: regex checks for a phone number, a password and a
 * name, and hiding the soft keyboard on a touch that no view consumes. After the content view is
 * set it listens to layout changes of android.R.id.content. In adjustResize mode it turns large
 * jumps of the bottom edge into calls to onKeyboardVisibilityChanged, a no-op hook for subclasses.
 */
package cc.dorrario.ui.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

public class InputValidateActivity extends ToolbarActivity implements View.OnLayoutChangeListener {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onContentChanged() {
        super.onContentChanged();
        // peekDecorView does not create the decor, so no listener is attached while the decor is
        // absent.
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            View contentView = decorView.findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.addOnLayoutChangeListener(this);
            }
        }
    }


    protected boolean isPhoneNumber(String phone) {
        // Exactly eleven digits: 12345678901 passes, while a ten-digit string or one with a space
        // or plus sign fails.
        Pattern pattern = Pattern.compile("[\\d]{11}");
        return !TextUtils.isEmpty(phone) && pattern.matcher(phone).matches();
    }

    protected boolean isPasswordValid(String password) {
        // Any six to sixteen characters other than line breaks: 5 characters fail, 16 pass, 17
        // fail.
        Pattern pattern = Pattern.compile(".{6,16}");
        return !TextUtils.isEmpty(password) && pattern.matcher(password).matches();
    }

    protected boolean isNameValid(String name) {
        Pattern pattern = Pattern.compile("[A-Z0-9a-z\\u4e00-\\u9fa5]{2,8}");
        return !TextUtils.isEmpty(name) && pattern.matcher(name).matches();
    }

    @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                         int oldRight, int oldBottom) {
        // a large change of the content bottom in adjustResize mode means the soft keyboard was shown or hidden
        final int softInputMode = getWindow().getAttributes().softInputMode;
        // The mask test still matches when other soft-input flags are set alongside adjust-resize.
        // A jump of exactly 200 pixels is ignored; oldBottom 1800 and bottom 1000 differ by 800,
        // and since the bottom moved up, the keyboard is reported visible.
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != 0
                && Math.abs(oldBottom - bottom) > 200) {
            if (bottom < oldBottom) {
                onKeyboardVisibilityChanged(true);
            } else if (bottom > oldBottom) {
                onKeyboardVisibilityChanged(false);
            }
            String change = String
                    .format("left:%d, top: %d, right:%d, bottom:%d --- ", left, top, right, bottom);
            change += String.format("oldLeft:%d, oldTop: %d, oldRight:%d, oldBottom:%d", oldLeft, oldTop, oldRight,
                    oldBottom);
        }
    }

    public void onKeyboardVisibilityChanged(boolean visible) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the down event hides the keyboard, and the event still goes to super, so default
        // handling is unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getWindow().getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(ev);
    }


}
