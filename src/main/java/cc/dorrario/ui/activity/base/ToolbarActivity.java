/*
 * Base activity for layouts with a support Toolbar. Each time content is set it looks up tool_bar
 * and tv_note_title. When the toolbar exists it becomes the support action bar, with its title
 * hidden, up navigation on and a back icon, and onToolbarReady then receives the toolbar and title
 * view. An up press finishes the activity unless interceptHomeClick returns true, and setTitle
 * writes to the title view instead of the window title.
 */
package cc.dorrario.ui.activity.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cc.dorrario.R;

/**
 * A {@link BaseActivity} that supports {@link android.support.v7.widget.Toolbar}.
 * @see android.support.v7.widget.Toolbar
 */
public class ToolbarActivity extends BaseActivity implements View.OnLayoutChangeListener {

    protected Toolbar toolbar;
    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initToolbar();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // May be null when the layout lacks this view; onToolbarReady then receives null and
        // setTitle does nothing.
        titleView = (TextView) findViewById( R.id.tv_note_title);
        if (toolbar != null) {
            // has toolbar defined.
            setSupportActionBar(toolbar);
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            // The built-in title is hidden because title text goes to titleView through setTitle.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.back_image);
            onToolbarReady(toolbar, titleView);
        }
    }

    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When intercepted, the activity stays open and true is returned; otherwise it
                // finishes and falls through to super, whose result is returned.
                if (interceptHomeClick()) {
                    result = true;
                    break;
                }
                finish();
                // falls through
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    protected boolean interceptHomeClick() {
        return false;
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
