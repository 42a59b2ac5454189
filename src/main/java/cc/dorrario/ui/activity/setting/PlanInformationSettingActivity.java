/*
 * Fetches profile sections from the API on an IO thread and, back on the main thread, inflates one
 * row per entry of every section into a vertical content layout, showing each entry's name and
 * value. Rows are appended in section order and then entry order. Divider lines mark the start and
 * end of each section: the long top line appears only on a section's first row, and the bottom
 * line on its last. The toolbar title is set separately, once the base class reports the toolbar
 * is ready.
 */
package cc.dorrario.ui.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.response.GetProfileSection;
import cc.dorrario.ui.activity.base.ToolbarActivity;

import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlanInformationSettingActivity extends ToolbarActivity {

    /**
     * Holds the body of the last successful response; it is assigned only in onNext and read only
     * there.
     */
    private List<GetProfileSection> sections;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_plan_information);
        // Must be found before the request is started, because onNext appends every row to this
        // layout.
        contentLayout = (LinearLayout) findViewById(R.id.plan_information_content_layout);
        ApiClient.getApiService().getProfiles()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<GetProfileSection>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Response<List<GetProfileSection>> listResponse) {
                        // A non-success response, or a null or empty body, leaves the content
                        // layout with no rows.
                        if (listResponse.isSuccess()) {
                            sections = listResponse.body();
                            if (sections != null && sections.size() > 0) {
                                // 遍历所有的部分
                                for (int i = 0; i < sections.size(); ++i) {
                                    GetProfileSection section = sections.get(i);
                                    List<GetProfileSection.SectionEntity> sectionEntities = section.section;
                                    if (sectionEntities != null && sectionEntities.size() > 0) {
                                        for (int j = 0; j < sectionEntities.size(); ++j) {
                                            GetProfileSection.SectionEntity sectionEntity = sectionEntities.get(j);

                                            // Inflated with no parent so the row's own root view
                                            // is returned; it is attached to the content layout by
                                            // the addView call at the end of the loop.
                                            View item = View.inflate(PlanInformationSettingActivity.this, R.layout.item_plan_information_setting, null);
                                            View longTopLine = item.findViewById(R.id.plan_information_top_line_long);
                                            View shortTopLine = item.findViewById(R.id.plan_information_top_line_short);
                                            View bottomLine = item.findViewById(R.id.plan_information_bottom_line);

                                            TextView titleTextView = item.findViewById(R.id.setting_plan_information_item_title);
                                            TextView valueTextView = item.findViewById(R.id.setting_plan_information_item_value);

                                            titleTextView.setText(sectionEntity.name);
                                            valueTextView.setText(sectionEntity.value);

                                            // Example: a section with three entries gives rows j =
                                            // 0, 1, 2. Row 0 keeps the long top line, and rows 1
                                            // and 2 keep the short one. A one-entry section's only
                                            // row keeps the long top line and also passes the
                                            // last-row test below.
                                            if (j == 0) {
                                                shortTopLine.setVisibility(View.GONE); // 如果是第0,就隐藏第二个
                                            } else {
                                                longTopLine.setVisibility(View.GONE);
                                            }
                                            // Only the last row of each section turns its bottom
                                            // line on; the other rows keep whatever visibility the
                                            // row layout gives it.
                                            if (j == sectionEntities.size() - 1) {
                                                bottomLine.setVisibility(View.VISIBLE);
                                            }

                                            contentLayout.addView(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sets the screen title from a string resource and enlarges it to size 20, in the scaled units
     * that TextView.setTextSize(float) uses.
     */
    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView toolbarTitle) {
        super.onToolbarReady(toolbar, toolbarTitle);
        toolbarTitle.setText(getString(R.string.str_setting_plan_information));
        toolbarTitle.setTextSize(20);
    }
}
