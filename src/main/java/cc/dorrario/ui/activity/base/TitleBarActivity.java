/*
 * Base activity for layouts with a custom title bar. Each time content is set it looks up the
 * title, back, action button and action name views. When the title view exists, the back image
 * finishes the activity unless interceptBack returns true, and the onTitleBound hook is then
 * called. setTitle writes to the custom title view instead of the window title and does nothing
 * without one.
 */
package cc.dorrario.ui.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorrario.R;

public class TitleBarActivity extends BaseActivity implements View.OnLayoutChangeListener {

    protected TextView titleView;
    protected ImageView backImage;
    protected ImageView actionButton;
    protected TextView actionNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.activity_title);
        backImage = (ImageView) findViewById(R.id.activity_back_image);
        actionButton = (ImageView) findViewById(R.id.activity_action_button);
        actionNameView = (TextView) findViewById(R.id.activity_action_name);
        // The back image is used here without a check, so a layout with the title view must also
        // contain the back image.
        if (titleView != null) {
            // has title view
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!interceptBack()) {
                        finish();
                    }
                }
            });
            onTitleBound(titleView);
        }
    }

    protected void onTitleBound(TextView titleView) {

    }

    protected boolean interceptBack() {
        return false;
    }

    /**
     * Sets up the text action view, not actionButton. That view must have been found, so call this
     * only after setContentView with a layout holding it; resId is a string resource.
     */
    public void setActionButton(int resId, View.OnClickListener l) {
        actionNameView.setVisibility(View.VISIBLE);
        actionNameView.setText(resId);
        actionNameView.setOnClickListener(l);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }
}
