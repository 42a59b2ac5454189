/*
 * Hosts the chat composer: the primary input row plus an extension container that shows either a
 * panel of action buttons or an emoticon menu. PrimaryInputMenuView reports clicks through the
 * InputMenuCallback methods implemented here. These open or close the container, show or hide the
 * keyboard, and report the change to an InputBoxCallback through onPanelHide and onPanelShow. The
 * container is sized to the keyboard height the callback reports, and that height is saved in
 * shared preferences so the last known value, or 400, is used while the keyboard is closed.
 * setCallback must be called before user interaction, since most paths call the callback without a
 * null check.
 */
package cc.dorrario.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetEmoticon;
import cc.dorrario.widgets.emoticon.Emoticon;
import cc.dorrario.widgets.emoticon.EmoticonMenu;
import cc.dorrario.widgets.emoticon.EmoticonParser;
import cc.dorrario.widgets.emoticon.EmoticonSet;
import cc.dorrario.widgets.emoticon.EmoticonTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatInputBox extends FrameLayout implements InputMenuCallback {
    private Context context;
    private PrimaryInputMenuView inputMenu;
    private LinearLayout extensionContainer;
    /**
     * The action-button panel inside extensionContainer; it and emoticonMenu are switched against
     * each other while the container is open.
     */
    private View extensionPanel;

    private TextView takePicButton;
    private TextView selectPicButton;
    private TextView modifyPlanButton;
    private TextView takeVideoButton;
    private TextView checkPointButton;

    private EmoticonMenu emoticonMenu;
    private InputBoxCallback callback;

    /**
     * In this class it holds only the key soft_input_height, written and read by hideInputPanel,
     * toggleExtension and toggleEmoticonPanel.
     */
    private SharedPreferences prefs;

    public ChatInputBox(Context context) {
        this(context, null);
    }

    public ChatInputBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatInputBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The layout must be inflated before the lookups below. The default emoticon set is installed
     * here, and setEmoticons adds custom sets later.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.layout_chat_input, this);
        this.context = context;
        prefs = context.getSharedPreferences("EmotionKeyboard", Context.MODE_PRIVATE);

        inputMenu = (PrimaryInputMenuView) findViewById(R.id.primary_input_menu);
        extensionContainer = (LinearLayout) findViewById(R.id.extension_container);
        extensionPanel = findViewById(R.id.extension_container_something);

        takePicButton = (TextView) findViewById(R.id.ext_take_pic);
        selectPicButton = (TextView) findViewById(R.id.ext_select_pic);
        modifyPlanButton = (TextView) findViewById(R.id.ext_modify_plan);
        takeVideoButton = (TextView) findViewById(R.id.ext_take_video);
        checkPointButton = (TextView) findViewById(R.id.ext_check_point);

        emoticonMenu = (EmoticonMenu) findViewById(R.id.emoticon_menu_container);
        List<EmoticonSet> defaultEmoticonSet = new ArrayList<>();
        defaultEmoticonSet.add(new EmoticonSet(R.mipmap.ee_1, Arrays.asList(EmoticonTable.getDefaults())));
        emoticonMenu.init(defaultEmoticonSet);

        emoticonMenu.setEmoticonListener(new EmoticonMenu.EmoticonListener() {
            @Override
            public void onEmoticonClick(Emoticon emoticon) {
                // Big expressions are sent directly, small ones are inserted into the text
                if (emoticon.getType() != Emoticon.EmoticonType.BIG_EXPRESSION) {
                    // A small emoticon with null text inserts nothing.
                    if (emoticon.getText() != null) {
                        // EmoticonParser converts the text before it is appended at the end of the
                        // field, not at the caret.
                        inputMenu.appendText(EmoticonParser.toSpannable(ChatInputBox.this.context, emoticon.getText()));
                    }
                } else {
                    // Big expressions are dropped when no callback has been set.
                    if (callback != null) {
                        callback.onEmoticonSelected(emoticon);
                    }
                }
            }

            @Override
            public void onDeleteEmoticon() {
                // Deletion goes through the row's simulated backspace, so a mention next to the
                // caret is removed as a whole.
                inputMenu.deleteChar();
            }
        });

        View.OnClickListener extensionOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five extension buttons share this listener, and the receiver tells them
                // apart by the View passed in; a callback must be set before any button is
                // clicked.
                callback.onExtensionClick(v);
            }
        };

        takePicButton.setOnClickListener(extensionOnClickListener);
        selectPicButton.setOnClickListener(extensionOnClickListener);
        modifyPlanButton.setOnClickListener(extensionOnClickListener);
        takeVideoButton.setOnClickListener(extensionOnClickListener);
        checkPointButton.setOnClickListener(extensionOnClickListener);

        // Registers this box as the row's callback, so row clicks reach toggleExtension,
        // switchToKeyboard and the other overrides below.
        inputMenu.setCallback(ChatInputBox.this);
    }

    public EmoticonMenu getEmoticonMenu() {
        return emoticonMenu;
    }

    public void setEmoticons(List<GetEmoticon> emoticons) {
        List<EmoticonSet> customEmoticonSets = new ArrayList<>();
        // A null or empty list still calls addEmoticonSets, with an empty list; each GetEmoticon
        // becomes its own set.
        if (emoticons != null && emoticons.size() > 0) {
            for (GetEmoticon emoticon : emoticons) {
                customEmoticonSets.add(new EmoticonSet(emoticon));
            }
        }
        emoticonMenu.addEmoticonSets(customEmoticonSets);
    }

    public void setCallback(InputBoxCallback callback) {
        this.callback = callback;
    }

    public CharSequence getText() {
        return inputMenu.getText();
    }

    public String getMentionMarker(){
        return inputMenu.getMentionMarker();
    }

    public void setText(CharSequence text) {
        inputMenu.setText(text);
    }

    /**
     * Open means the container is visible, whichever of its two panels is shown.
     */
    public boolean isExtensionVisible() {
        return extensionContainer.getVisibility() == VISIBLE;
    }

    public void setModifyPlanButtonVisibility(int visibility) {
        if (modifyPlanButton != null) {
            modifyPlanButton.setVisibility(visibility);
        }
    }

    public void setCheckPointButtonVisibility(int visibility){
        if (checkPointButton != null){
            checkPointButton.setVisibility(visibility);
        }
    }

    /**
     * Resets the row's emoticon toggle, keeps the current keyboard height for the next panel
     * opening, closes the container and hides the keyboard.
     */
    public void hideInputPanel() {
        inputMenu.showEmoticonButton();
        int softInputHeight = callback.getSoftInputHeight();
        // A height of 0 or less means the keyboard is not up, so the stored value is left alone.
        if (softInputHeight > 0) {
            prefs.edit().putInt("soft_input_height", softInputHeight).apply();
        }
        if(isExtensionVisible()){
            extensionContainer.setVisibility(GONE);
        }
        inputMenu.hideKeyboard();
    }

    /**
     * Three outcomes. With the container open and the action panel shown, the container closes and
     * the keyboard returns. With the container open and the emoticon menu shown, it swaps to the
     * action panel without touching the keyboard. With the container closed, it opens with the
     * action panel at keyboard height.
     */
    @Override
    public void toggleExtension() {
        if(isExtensionVisible()){
            if (extensionPanel.getVisibility() == VISIBLE) {
                // onPanelHide comes before, and onPanelShow after, the keyboard opens and the
                // container closes.
                callback.onPanelHide();
                inputMenu.showKeyboard();
                extensionContainer.setVisibility(GONE);
                callback.onPanelShow();
            } else {
                extensionPanel.setVisibility(VISIBLE);
                emoticonMenu.setVisibility(View.GONE);
            }
        }else{
            // Size the panel like the soft keyboard, using the last known height when it is hidden
            int h = callback.getSoftInputHeight();
            // Example: with the keyboard up at 600, 600 is stored and onPanelHide is called; with
            // the keyboard down and nothing stored, h becomes 400 and onPanelHide is skipped.
            if (h > 0) {
                prefs.edit().putInt("soft_input_height", h).apply();
                callback.onPanelHide();
            } else {
                h = prefs.getInt("soft_input_height", 400);
            }
            // The height goes into the existing layout params before the container is made
            // visible, so it opens at that size.
            extensionContainer.getLayoutParams().height = h;
            inputMenu.hideKeyboard();
            extensionContainer.setVisibility(VISIBLE);
            extensionPanel.setVisibility(View.VISIBLE);
            emoticonMenu.setVisibility(View.GONE);
            callback.onPanelShow();
        }
    }

    @Override
    public void hideExtension() {
        extensionContainer.setVisibility(GONE);
    }

    /**
     * With the container open, it closes while the keyboard opens, between onPanelHide and
     * onPanelShow; otherwise only onKeyboardShow is reported.
     */
    @Override
    public void switchToKeyboard() {
        if (isExtensionVisible()) {
            callback.onPanelHide();
            extensionContainer.setVisibility(GONE);
            inputMenu.showKeyboard();
            callback.onPanelShow();
        } else{
            inputMenu.showKeyboard();
            callback.onKeyboardShow();
        }
    }

    @Override
    public void sendMessage() {
        // Hands over the current text; PrimaryInputMenuView clears the field right after this
        // returns.
        callback.onSend(getText());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Voice-button touches from the row go straight to the callback, whose result decides
        // whether the touch is consumed.
        return callback.onTouch(v, event);
    }

    @Override
    public void onAtTyped(){
        callback.onAtTyped();
    }

    @Override
    public boolean isExtensionShowing() {
        return isExtensionVisible();
    }

    /**
     * Mirrors toggleExtension with the emoticon menu and the action panel swapped: a second tap
     * while the menu shows returns to the keyboard, and a tap while the action panel shows swaps
     * to the menu.
     */
    @Override
    public void toggleEmoticonPanel() {
        if(isExtensionVisible()){
            if (emoticonMenu.getVisibility() == VISIBLE) {
                callback.onPanelHide();
                inputMenu.showKeyboard();
                extensionContainer.setVisibility(GONE);
                callback.onPanelShow();
            } else {
                emoticonMenu.setVisibility(VISIBLE);
                extensionPanel.setVisibility(View.GONE);
            }
        }else{
            int h = callback.getSoftInputHeight();
            if (h > 0) {
                prefs.edit().putInt("soft_input_height", h).apply();
                callback.onPanelHide();
            } else {
                h = prefs.getInt("soft_input_height", 400);
            }
            extensionContainer.getLayoutParams().height = h;
            inputMenu.hideKeyboard();
            extensionContainer.setVisibility(VISIBLE);
            extensionPanel.setVisibility(View.GONE);
            emoticonMenu.setVisibility(View.VISIBLE);
            callback.onPanelShow();
        }
    }

    public void insertMention(String name) {
        inputMenu.insertMention(name);
    }

    /**
     * Shared with ChatVoiceRecorderView, which implements it to record while the voice button is
     * held.
     */
    public interface TouchListener {
        boolean onTouch(View v, MotionEvent event);
    }

    /**
     * A getSoftInputHeight result of 0 or less is treated as keyboard hidden, and the panels then
     * fall back to the stored height.
     */
    public interface InputBoxCallback extends ChatInputBox.TouchListener {
        void onExtensionClick(View view);
        void onSend(CharSequence content);
        void onAtTyped();
        void onEmoticonSelected(Emoticon emoticon);
        int getSoftInputHeight();
        void onPanelHide();
        void onPanelShow();
        void onKeyboardShow();
    }
}
