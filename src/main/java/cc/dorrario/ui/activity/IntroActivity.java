package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.view.View;

import cc.dorrario.R;
import cc.dorrario.ui.activity.base.BaseActivity;
import cc.dorrario.utils.ActivityNavigator;

/**
 * First screen on a fresh install and after logout (keyLaunchIntro is true until MainActivity
 * opens). It leads on to login or to registration.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.intro_login) {
                    ActivityNavigator.openLogin(IntroActivity.this);
                } else {
                    // No identify_code_type extra means plain registration.
                    ActivityNavigator.openIdentifyCode(IntroActivity.this);
                }
            }
        };
        findViewById(R.id.intro_login).setOnClickListener(listener);
        findViewById(R.id.intro_register).setOnClickListener(listener);
    }
}
