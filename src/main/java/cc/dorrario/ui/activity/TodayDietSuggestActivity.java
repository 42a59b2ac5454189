/*
 * Shows the general diet suggestion layout and titles the toolbar with the suggestion string; both
 * suggestion entry points in the other activities open it with a plain intent.
 */
package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.base.ToolbarActivity;

public class TodayDietSuggestActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_diet_suggest);
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText(getString(R.string.today_diet_record_title_suggest));
    }

}
