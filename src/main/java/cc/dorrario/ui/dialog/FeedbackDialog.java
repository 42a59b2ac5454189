/*
 * Builds a feedback dialog that asks the user to pick one of a row of emoji buttons and reports
 * the chosen index. create makes it non-cancelable and calls setupEmojis, which inflates the
 * layout, picks the level text arrays by sportsType, adds the buttons and preselects the first.
 * Clicking a button moves the selection and shows that level's name and description; the confirm
 * button passes the selected button's tag to the listener. setTitle and setConfirmListener look up
 * views in the inflated layout, so they only work after create.
 */
package cc.dorrario.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;

public class FeedbackDialog extends Dialog {

    /**
     * The emoji button currently selected; setupEmojis sets it to the first button added.
     */
    private View selectedEmojiView;

    private String[] levelNames;

    private String[] levelDescs;

    @Bind(R.id.tv_feedback_level_name) TextView mLevelNameView;

    @Bind(R.id.tv_feedback_level_desc) TextView mLevelDescView;

    public FeedbackDialog(Context context) {
        this(context, R.style.DialogTheme_Feedback);
    }

    public FeedbackDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * A count of 7 gives the exam title and drawables sl_feedback_emoji_1 to 7; any other count
     * gives the training title and drawables 2 to count+1. Example: count 5 runs i from 1 to 5,
     * loading emoji_2 to emoji_6 with tags 0 to 4.
     */
    private void setupEmojis(int count, int sportsType) {
        setContentView(R.layout.dialog_feedback);
        ButterKnife.bind(this);

        Context context = getContext();
        // sportsType 3 uses the jumping arrays and every other type uses the strength arrays. Each
        // array needs at least count entries, because the tags index them from 0.
        if (sportsType == 3) {
            levelNames = context.getResources().getStringArray(R.array.jumping_name);
            levelDescs = context.getResources().getStringArray(R.array.jumping_desc);
        } else {
            levelNames = context.getResources().getStringArray(R.array.strength_feedback);
            levelDescs = context.getResources().getStringArray(R.array.strength_feedback_desc);
        }

        setTitle(count == 7 ? R.string.str_exam_feedback : R.string.str_training_feedback);

        ViewGroup emojiContainer = (ViewGroup) findViewById(R.id.ct_feedback_emoji);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedEmojiView != null) {
                    selectedEmojiView.setSelected(false);
                }
                view.setSelected(true);
                selectedEmojiView = view;

                // The tag, not the loop index, picks the text, so array entries start at 0
                // whichever drawables are shown.
                int position = (Integer) view.getTag();
                mLevelNameView.setText(levelNames[position]);
                mLevelDescView.setText(levelDescs[position]);
            }
        };

        int from;
        int to;
        if (count == 7) {
            from = 0;
            to = count;
        } else {
            from = 1;
            to = count + 1;
        }

        int tag = 0;
        float width = getContext().getResources().getDimension(
                R.dimen.dm_home_train_dialog_image_button_width);
        for (int i = from; i < to; i++) {
            ImageButton imgBtn = new ImageButton(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = (int) width;
            String drawableName = String.format("sl_feedback_emoji_%d", i + 1);
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context,
                    context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
            // Clearing the background leaves only the emoji drawable to be drawn.
            imgBtn.setBackgroundResource(0);
            imgBtn.setImageDrawable(drawable);
            imgBtn.setTag(tag++);
            imgBtn.setOnClickListener(clickListener);
            imgBtn.setScaleType(ImageView.ScaleType.CENTER);

            emojiContainer.addView(imgBtn, params);
            if (selectedEmojiView == null) {
                selectedEmojiView = imgBtn;
                selectedEmojiView.setSelected(true);
                // i - from is 0 on the first pass, the only pass on which selectedEmojiView is
                // still null.
                mLevelNameView.setText(levelNames[i - from]);
                mLevelDescView.setText(levelDescs[i - from]);
            }
        }
    }

    public FeedbackDialog setTitleText(String text) {
        ((TextView) findViewById(R.id.tv_feedback_title)).setText(text);
        return this;
    }

    /**
     * Routes resource titles into the layout's own title view instead of the window title.
     */
    @Override
    public void setTitle(int titleId) {
        setTitleText(getContext().getString(titleId));
    }

    public FeedbackDialog setConfirmListener(final DialogInterface.OnClickListener listener) {
        Button confirmBtn = (Button) findViewById(R.id.btn_feedback_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag of the selected button, counting from 0, is handed to the listener as
                // its which argument; the dialog is not dismissed here.
                final Integer index = (Integer) selectedEmojiView.getTag();
                if (listener != null) {
                    listener.onClick(FeedbackDialog.this, index);
                }
            }
        });

        return this;
    }

    public static FeedbackDialog create(Context context, int count, int sportsType) {
        final FeedbackDialog dialog = new FeedbackDialog(context);
        // With both cancel paths off, the dialog closes only when code dismisses it, for example
        // from the confirm listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setupEmojis(count, sportsType);

        return dialog;
    }
}
