/*
 * Shows one fixed-width title per page of a ViewPager in a horizontally scrolling row, and keeps
 * the row and the pager in step both ways. setViewPager builds the titles from the pager's adapter
 * and listens for page changes. onPageSelected recolours the titles and scrolls so the selected
 * one sits centred, which relies on the side padding set in onSizeChanged. Tabs built before the
 * view is laid out are centred by a posted call.
 */
package cc.dorrario.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrolling row of page titles for a ViewPager. The selected title is kept in the middle of the
 * row (under GuideItemLine's middle mark); tapping a title selects its page.
 */
public class MyTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private int tabWidth;

    public MyTabPageIndicator(Context context) {
        this(context, null);
    }

    public MyTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Every tab is 80 dp wide, so tab i starts i * tabWidth after the row's left padding.
        tabWidth = (int) (80 * getResources().getDisplayMetrics().density);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops its page changes from moving this row.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, tabWidth / 8, 0, tabWidth / 8);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyTabPageIndicator.this.viewPager.setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Posted so the first selection runs after layout, when the padding and tab widths are in
        // place for smoothScrollTo.
        post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(MyTabPageIndicator.this.viewPager.getCurrentItem());
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Side padding lets the first and last titles reach the middle too.
        int side = Math.max(0, (w - tabWidth) / 2);
        tabLayout.setPadding(side, 0, side, 0);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.BLACK : Color.GRAY);
        }
        // With the side padding, tab i is centred at scrollX i * tabWidth: for w = 1080 and
        // tabWidth = 240, side is 420 and tab 2 spans 900 to 1140 with centre 1020, so scrolling
        // to 480 puts that centre at 540, the middle of the view.
        smoothScrollTo(position * tabWidth, 0);
    }

    /**
     * The row moves only when a page is selected, not while a page is being dragged.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
