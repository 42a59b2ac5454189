/*
 * About screen: shows its layout, puts the app version name from SystemUtils plus a fixed suffix
 * in the app_version view when that view exists, and sets the toolbar title.
 */
package cc.dorrario.ui.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.utils.SystemUtils;

/**
 * 关于我们
 */
public class AboutUsSettingActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView versionView = (TextView) findViewById(R.id.app_version);
        if (versionView != null) {
            versionView.setText(SystemUtils.getVersionName(this)+"版本");
        }
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        // Runs inside setContentView through ToolbarActivity, and titleView is used unchecked, so
        // the layout must contain tv_note_title.
        titleView.setText(getString(R.string.str_setting_about_us));
    }
}
