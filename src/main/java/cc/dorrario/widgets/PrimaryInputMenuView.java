/*
 * Implements the chat input row: a text field with send, voice, keyboard, emoticon and extension
 * buttons. Clicks become visibility changes here and are passed to an InputMenuCallback such as
 * ChatInputBox. It also handles mentions. An "@" before the caret calls onAtTyped, and
 * insertMention places a name and a marker string at the last caret position. setContent then
 * rebuilds the text so each marker shows as an image. The key listener turns a backspace next to a
 * marker into deletion of the whole mention, and deleteChar sends a synthetic backspace so the
 * emoticon menu's delete key takes the same path. The callback must be set before user
 * interaction, since it is called without null checks.
 */
package cc.dorrario.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.utils.SystemUtils;

public class PrimaryInputMenuView extends FrameLayout implements View.OnClickListener {
    private EditText inputText;
    private ImageButton voiceButton;
    private ImageButton emoticonButton;
    private TextView sendButton;
    private ImageButton extendButton;
    /**
     * Shown in place of emoticonButton after it is tapped; the two swap on each click.
     */
    private ImageButton emoticonKeyboardButton;
    /**
     * Shown in voice mode to return to text input; it and voiceButton replace each other.
     */
    private ImageButton keyboardButton;
    private View inputBox;
    private View voiceContainer;

    private InputMenuCallback callback;
    /**
     * Set by the key listener for a backspace and cleared in afterTextChanged, once the next text
     * change has been checked.
     */
    private boolean skipAtCheck;

    /**
     * The caret position after the latest text change. insertMention inserts at this point.
     */
    private int selectionPos;
    // Marker placed after an inserted mention, shown as an image span
    private String mentionMarker = "[*%$^&*]";

    public PrimaryInputMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public PrimaryInputMenuView(Context context) {
        this(context, null);
    }

    public PrimaryInputMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_input_menu, this);

        inputText = (EditText) findViewById(R.id.et_msg_content);
        voiceButton = (ImageButton) findViewById(R.id.btn_voice);
        keyboardButton = (ImageButton) findViewById(R.id.btn_keyboard);
        emoticonButton = (ImageButton) findViewById(R.id.btn_emoticon);
        emoticonKeyboardButton = (ImageButton) findViewById(R.id.btn_emoticon_keyboard);
        extendButton = (ImageButton) findViewById(R.id.btn_extend);
        voiceContainer = findViewById(R.id.ll_voice_container);
        sendButton = (TextView) findViewById(R.id.tv_send);
        inputBox = findViewById(R.id.ct_input_box);

        inputText.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        emoticonButton.setOnClickListener(this);
        emoticonKeyboardButton.setOnClickListener(this);
        extendButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the voice area go to the callback, whose result decides whether the
                // touch is consumed.
                return callback.onTouch(v, event);
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Send replaces the extend button whenever the field holds any text.
                if (TextUtils.isEmpty(text)) {
                    extendButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    extendButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
                selectionPos = inputText.getSelectionStart();
                // When the text just before the caret ends with "@" after a typed change, the
                // callback's onAtTyped is called.
                if (!skipAtCheck && text.substring(0, selectionPos).endsWith("@")) {
                    callback.onAtTyped();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing here, after onTextChanged has checked, limits the suppression to the
                // edit caused by that backspace.
                skipAtCheck = false;
            }
        });
        inputText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus in any way, including the requestFocus in showKeyboard, also
                    // reports switchToKeyboard.
                    callback.switchToKeyboard();
                }
            }
        });

        inputText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Backspace next to a mention marker removes the whole mention
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String inputStr = String.valueOf(inputText.getText());
                    // Three mention cases are tried in order; each rewrites the text through
                    // setContent and consumes the key.
                    if (inputStr.length() > 0) {
                        int selectionStart = inputText.getSelectionStart();
                        // The first two cases need the caret before the end of the text.
                        if (selectionStart < inputStr.length()) {
                            String selectionBeforeStr = inputStr.substring(0, selectionStart);
                            // Caret right after a marker: the text from the last "@" before the
                            // caret up to the caret is removed. Example: in "hi @Ann [*%$^&*] ok"
                            // with the caret at 16, just after the marker, "@Ann [*%$^&*]" goes,
                            // leaving "hi  ok" with the caret at 3.
                            if (selectionBeforeStr.endsWith(mentionMarker) && selectionBeforeStr.contains("@")) {
                                selectionBeforeStr = selectionBeforeStr.substring(0, selectionBeforeStr.lastIndexOf("@"));
                                inputStr = selectionBeforeStr + inputStr.substring(selectionStart);
                                setContent(inputStr, selectionBeforeStr.length());
                                return true;
                            }
                            String selectionAfterStr = inputStr.substring(selectionStart);
                            // Caret right before a marker: the marker after the caret and the text
                            // back to the last "@" before the caret are removed.
                            if(selectionAfterStr.startsWith(mentionMarker) && selectionBeforeStr.contains("@")){
                                selectionBeforeStr = selectionBeforeStr.substring(0, selectionBeforeStr.lastIndexOf("@"));
                                inputStr = selectionBeforeStr + selectionAfterStr.substring(mentionMarker.length());
                                setContent(inputStr, selectionBeforeStr.length());
                                return true;
                            }
                        }
                        // Caret at the very end of text that ends in a marker: everything from the
                        // last "@" on is cut. This case is separate because the two above only run
                        // when the caret is before the end.
                        if (inputStr.length() == selectionStart && inputStr.endsWith(mentionMarker) && inputStr.contains("@")) {
                            String beforeStr = inputStr.substring(0, inputStr.lastIndexOf("@"));
                            setContent(beforeStr, beforeStr.length());
                            return true;
                        }
                    }
                    // Any other backspace falls through to the default deletion. It also
                    // suppresses the "@" check for this one edit, so an "@" exposed by the
                    // deletion does not fire the callback; a backspace at the start deletes
                    // nothing and suppresses nothing.
                    skipAtCheck = Math.max(inputText.getSelectionStart(), inputText.getSelectionEnd()) > 0;
                }
                // Returning false lets the EditText perform its normal deletion.
                return false;
            }
        });
    }

    public void appendText(CharSequence text) {
        // Adds at the end of the text, not at the caret.
        inputText.append(text);
    }

    public void deleteChar() {
        if (!TextUtils.isEmpty(inputText.getText())) {
            // Only a down event is dispatched, which is the action the key listener handles, so
            // mention removal applies here too.
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            // View.dispatchKeyEvent gives the OnKeyListener above the event before the default
            // deletion.
            inputText.dispatchKeyEvent(event);
        }
    }

    /**
     * Rebuilds the whole field from a plain String: each marker gets its own ImageSpan with the
     * same drawable, the text between markers stays plain, and the caret moves to selection. Other
     * spans already in the field are not kept, because the input is a String. Empty content only
     * clears the field and leaves the caret alone.
     */
    private void setContent(String content, int selection) {
        if (TextUtils.isEmpty(content)) {
            inputText.setText("");
        } else {
            Drawable markerDrawable = getResources().getDrawable(R.mipmap.keyboard_button_normal);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // Example: "a@B [*%$^&*]c" takes one pass, which appends "a@B [*%$^&*]" with the span
            // over its last 8 characters; "c" is added after the loop.
            while (content.contains(mentionMarker)) {
                int endIndex = content.indexOf(mentionMarker);
                String normalText = content.substring(0, endIndex + mentionMarker.length());
                SpannableString spannableString = new SpannableString(normalText);
                ImageSpan imageSpan = new ImageSpan(markerDrawable, ImageSpan.ALIGN_BASELINE);
                spannableString.setSpan(imageSpan, normalText.length() - mentionMarker.length(), normalText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                content = content.substring(endIndex + mentionMarker.length());
                spannableStringBuilder.append(spannableString);
            }
            if (content.length() > 0) {
                spannableStringBuilder.append(new SpannableString(content));
            }
            inputText.setText(spannableStringBuilder);
            // selection must lie within the rebuilt text, or setSelection throws
            // IndexOutOfBoundsException.
            inputText.setSelection(selection);
        }
    }

    public void setCallback(InputMenuCallback callback) {
        this.callback = callback;
    }

    public void setText(CharSequence text) {
        inputText.setText(text);
    }

    public CharSequence getText() {
        return inputText.getText();
    }

    public void showKeyboard() {
        // Focusing first gives the soft keyboard a target; the gain of focus also fires the focus
        // listener above.
        if (!inputText.hasFocus()) {
            inputText.requestFocus();
        }
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SystemUtils.showKeyboard(getContext(), inputText);
    }

    public void hideKeyboard() {
        if (inputText.hasFocus()) {
            inputText.clearFocus();
        }
        // The window's soft input mode is set to adjust-resize both when the keyboard is shown and
        // when it is hidden.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SystemUtils.hideKeyboard(getContext(), inputText, null);
    }

    public void showEmoticonButton() {
        emoticonButton.setVisibility(VISIBLE);
        emoticonKeyboardButton.setVisibility(GONE);
    }

    private void setSoftInputMode(int mode) {
        Context context = getContext();
        // With a context that is not an Activity, the mode is left unchanged.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setSoftInputMode(mode);
        }
    }

    public void insertMention(String name) {
        // selectionPos is updated only by text changes, so a caret moved without editing is not
        // reflected.
        String boxText = inputText.getText().toString();
        // Example: the box holds "hi ", selectionPos is 3 and name is "Ann". The result is
        // "hi Ann [*%$^&*]", with the caret at 3 + 3 + 8 + 1 = 15, the end.
        boxText = boxText.substring(0, selectionPos) + name + " " +
                mentionMarker + boxText.substring(selectionPos);
        setContent(boxText, selectionPos + name.length() + mentionMarker.length() + 1);
    }

    @Override
    public void onClick(View v) {
        // The emoticon pair swaps on every click, and both call toggleEmoticonPanel, so
        // ChatInputBox, not the button, decides whether the panel opens or closes.
        if (v == inputText) {
            showEmoticonButton();
            callback.switchToKeyboard();
        } else if (v == extendButton) {
            emoticonButton.setVisibility(VISIBLE);
            emoticonKeyboardButton.setVisibility(GONE);
            callback.toggleExtension();
        } else if (v == sendButton) {
            // The text is handed over before the field is cleared.
            callback.sendMessage();
            inputText.setText("");
        } else if (v == keyboardButton) {
            if (callback.isExtensionShowing()) {
                callback.toggleExtension();
            }
            showKeyboard();
            keyboardButton.setVisibility(GONE);
            voiceContainer.setVisibility(GONE);
            voiceButton.setVisibility(VISIBLE);
            inputBox.setVisibility(VISIBLE);
        } else if (v == voiceButton) {
            if (callback.isExtensionShowing()) {
                // Entering voice mode closes the container with hideExtension, without onPanelHide
                // or onPanelShow, and then hides the keyboard.
                callback.hideExtension();
            }
            emoticonButton.setVisibility(VISIBLE);
            emoticonKeyboardButton.setVisibility(GONE);
            hideKeyboard();
            voiceButton.setVisibility(GONE);
            voiceContainer.setVisibility(VISIBLE);
            keyboardButton.setVisibility(VISIBLE);
            inputBox.setVisibility(GONE);
        } else if (v == emoticonButton) {
            emoticonButton.setVisibility(GONE);
            emoticonKeyboardButton.setVisibility(VISIBLE);
            callback.toggleEmoticonPanel();
        } else if (v == emoticonKeyboardButton) {
            emoticonButton.setVisibility(VISIBLE);
            emoticonKeyboardButton.setVisibility(GONE);
            callback.toggleEmoticonPanel();
        }
    }

    public String getMentionMarker() {
        return mentionMarker;
    }
}
