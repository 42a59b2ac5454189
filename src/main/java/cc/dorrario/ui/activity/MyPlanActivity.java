/*
 * Builds a pager with two pages, training stages first and diet second, and links a TabLayout to
 * it so each page gets a tab. Both fragments are created with null arguments, and the toolbar
 * title comes from str_my_plan.
 */
package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.adapter.TabPagerAdapter;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.fragment.plan.PlanDietFragment;
import cc.dorrario.ui.fragment.plan.PlanPracticeFragment;

/**
 * The user's plan, opened from the main drawer: one tab for the training stages and one for the
 * diet.
 */
public class MyPlanActivity extends ToolbarActivity {

    private TabPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);
        ViewPager viewPager = (ViewPager) findViewById(R.id.my_plan_view_pager);
        adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        // The order of addPage calls sets the tab order, so the training page is tab 0 and the
        // diet page is tab 1.
        adapter.addPage("运动计划", PlanPracticeFragment.class, null);
        adapter.addPage("饮食计划", PlanDietFragment.class, null);
        // The adapter must be set before the TabLayout is linked on the next line, because linking
        // builds the tabs from the pager's current adapter.
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.my_plan_tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText(R.string.str_my_plan);
    }
}
