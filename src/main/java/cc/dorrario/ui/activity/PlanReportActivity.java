/*
 * Fills one text view from the report's fields through the str_plan_report format string.
 * Positions are joined with "、" and bmi is passed as a string. The exam view is hidden when
 * skipExam is set, and a start button opens the main screen.
 */
package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
        // A missing report leaves the text and the exam view as the layout defines them, while the
        // start button still works.
        if (report != null) {
            ((TextView) findViewById(R.id.plan_report_content)).setText(getString(R.string.str_plan_report,
                    report.target, report.allCount, report.weekCount, report.weekDays, report.dayMinutes,
                    report.intensity, TextUtils.join("、", report.positions), String.valueOf(report.bmi)));
            findViewById(R.id.plan_report_exam).setVisibility(report.skipExam ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.plan_report_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag true is passed to openMain in the same way as the chat-disconnect
                // handling does when it reopens the main screen.
                ActivityNavigator.openMain(PlanReportActivity.this, true);
            }
        });
    }
}
