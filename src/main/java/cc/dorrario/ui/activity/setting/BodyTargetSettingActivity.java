/*
 * Shows the body-target settings layout in a toolbar activity and sets the toolbar title to the
 * target-setting string; no views are bound and no input is handled here.
 */
package cc.dorrario.ui.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.base.ToolbarActivity;

public class BodyTargetSettingActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_body_target);
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView title) {
        super.onToolbarReady(toolbar, title);
        title.setText(R.string.str_setting_target);
    }

}
