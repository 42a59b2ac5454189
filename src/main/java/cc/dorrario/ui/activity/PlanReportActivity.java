package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.view.View;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetReport;
import cc.dorrario.ui.activity.base.BaseActivity;
import cc.dorrario.utils.ActivityNavigator;

/**
 * Shown once the guide has posted the profile: the plan made from it ("extra_plan_report"), then
 * on to the main screen.
 */
public class PlanReportActivity extends BaseActivity {

    private GetReport report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_report);
        report = (GetReport) getIntent().getSerializableExtra("extra_plan_report");
        findViewById(R.id.plan_report_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openMain(PlanReportActivity.this, true);
            }
        });
    }
}
