/*
 * Builds a two-button message dialog from a custom layout, modelled on the platform AlertDialog's
 * message-based button handling. Setters only store title, message, button texts and listeners;
 * onCreate, which runs once when the dialog is first shown, reads them into the views, so they
 * must be set before showing. A button listener is wrapped in a Message targeted at ButtonHandler;
 * a click sends a copy of that Message, then queues a dismiss message so the listener runs before
 * the dialog closes. updateButtonPanel hides unset buttons and can center a lone button.
 */
package cc.dorrario.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.R;

import java.lang.ref.WeakReference;

public class MessageDialog extends Dialog {
    private CharSequence title;
    private CharSequence message;
    /**
     * When true and exactly one button is visible, the divider is hidden and that button is
     * centered.
     */
    private boolean centerButtons = false;
    private boolean messageCenter;
    private Button negativeButton;
    private CharSequence negativeText;
    /**
     * Template message for the negative button; each click sends a copy, so the template can be
     * reused on later clicks.
     */
    private Message negativeMessage;
    private Button positiveButton;
    private CharSequence positiveText;
    private Message positiveMessage;

    /**
     * Handles clicks for both buttons, identified by reference against the views found in
     * updateButtonPanel.
     */
    private final View.OnClickListener buttonListener = new View.OnClickListener() {

        public void onClick(View view) {
            Message message = null;
            if (view == positiveButton && positiveMessage != null) {
                message = Message.obtain(positiveMessage);
            } else if (view == negativeButton && negativeMessage != null) {
                message = Message.obtain(negativeMessage);
            }

            if (message != null) {
                message.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            handler.obtainMessage(1, MessageDialog.this).sendToTarget();
        }

    };

    /**
     * ButtonHandler is built with Handler's no-argument constructor, so the dialog must be created
     * on a thread with a Looper, and button callbacks run on that thread.
     */
    private Handler handler = new ButtonHandler(this);
    /**
     * Field initializers run after the super constructor, so getContext already returns the
     * dialog's context here.
     */
    private Context context = getContext();

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        populateContent();
        updateButtonPanel();
    }

    /**
     * Empty title hides the title view; empty message leaves the message view with whatever text
     * the layout gives it.
     */
    private void populateContent() {
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView messageView = (TextView) findViewById(R.id.message);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (messageCenter) {
            messageView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Only stores the title; it is shown by populateContent, so later calls after the dialog is
     * created do not update the view.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public MessageDialog setMessage(CharSequence message, boolean center) {
        this.message = message;
        this.messageCenter = center;
        return this;
    }

    public void setMessage(int message, boolean center) {
        setMessage(getContext().getString(message), center);
    }

    /**
     * A listener without an explicit message becomes a handler message whose what is the button
     * code and whose obj is the listener; an explicit message takes priority. Any button code
     * other than positive or negative throws IllegalArgumentException.
     */
    public void assignButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener,
                             Message message) {
        if ((message == null) && (listener != null)) {
            message = handler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                this.positiveText = text;
                this.positiveMessage = message;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                this.negativeText = text;
                this.negativeMessage = message;
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Returns true when at least one button is visible. Visibility is tracked as a bitmask: 0x1
     * for positive, 0x2 for negative.
     */
    private boolean updateButtonPanel() {
        boolean visible = false;
        View panel = findViewById(R.id.buttonPanel);

        // Only null texts hide the whole panel; an empty but non-null text keeps the panel visible
        // while hiding that button below.
        if (positiveText == null && negativeText == null) {
            panel.setVisibility(View.GONE);
        } else {
            panel.setVisibility(View.VISIBLE);

            int panelVisibility = 0;

            negativeButton = (Button) getWindow().findViewById(android.R.id.button2);
            negativeButton.setOnClickListener(buttonListener);

            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeText);
                negativeButton.setVisibility(View.VISIBLE);
                panelVisibility |= 0x2;
            }

            positiveButton = (Button) getWindow().findViewById(android.R.id.button1);
            positiveButton.setOnClickListener(buttonListener);

            if (TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveText);
                positiveButton.setVisibility(View.VISIBLE);
                panelVisibility |= 0x1;
            }

            if (centerButtons) {
                View middleLine = findViewById(R.id.middle_line);
                // Example: only a positive text set gives panelVisibility 0x1, so the divider is
                // hidden and the positive button centered; both set gives 0x3 and no centering.
                if (panelVisibility == 0x1) {
                    middleLine.setVisibility(View.GONE);
                    centerButton(positiveButton);
                } else if (panelVisibility == 0x2) {
                    middleLine.setVisibility(View.GONE);
                    centerButton(negativeButton);
                }
            }
            visible = (panelVisibility != 0);
        }
        return visible;
    }

    public MessageDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(context.getString(textId), listener);
        return this;
    }

    public MessageDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        assignButton(DialogInterface.BUTTON_POSITIVE, text, listener, null);
        return this;
    }

    public MessageDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(context.getString(textId), listener);
        return this;
    }

    public MessageDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        assignButton(DialogInterface.BUTTON_NEGATIVE, text, listener, null);
        return this;
    }

    /**
     * Holds the dialog weakly, so queued messages do not keep it reachable; if it has been
     * collected, listeners receive a null dialog.
     */
    private static final class ButtonHandler extends Handler {
        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // BUTTON_POSITIVE and BUTTON_NEGATIVE are -1 and -2, so they never collide with
                // the dismiss code 1 below.
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                    DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) msg.obj;
                    if (listener != null) {
                        listener.onClick(dialogRef.get(), msg.what);
                    }
                    break;

                // obj is the dialog passed in buttonListener, posted after any button message, so
                // it is processed after the listener.
                case 1:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    /**
     * Assumes the button sits in a LinearLayout; weight 0.5 lets the lone button take about half
     * the row, centered.
     */
    private void centerButton(Button button) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
    }

    /**
     * Read only in updateButtonPanel during onCreate, so it must be set before the dialog is first
     * shown.
     */
    public void setCenterButtons(boolean centered) {
        centerButtons = centered;
    }
}
