/*
 * Shows a secondary settings screen: onCreate inflates activity_setting_vice, and when the base
 * class hands over the toolbar the title is set to str_setting_vice. It has no other behaviour.
 */
package cc.dorrario.ui.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.base.ToolbarActivity;

public class ViceSettingActivity extends ToolbarActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_vice);

    }

    @Override protected void onToolbarReady(Toolbar toolbar, TextView title) {
        super.onToolbarReady(toolbar, title);
        title.setText(R.string.str_setting_vice);
    }
}
