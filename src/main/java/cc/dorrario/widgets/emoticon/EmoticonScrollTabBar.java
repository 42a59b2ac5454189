/*
 * Horizontal strip of icon tabs for switching emoticon sets. addTabResource and addTabUrl append
 * tabs in call order and record each icon in tabIcons, so a tab's index equals its position there
 * and among tabContainer's children. Clicks report that index to the listener. selectTab paints
 * the chosen tab grey and the rest white, and scrolls the chosen tab into view. init runs from the
 * constructors and must come before any add, because it creates tabContainer.
 */
package cc.dorrario.widgets.emoticon;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.dorrario.R;

import com.hyphenate.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class EmoticonScrollTabBar extends RelativeLayout {

    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;
    private List<ImageView> tabIcons = new ArrayList<>();
    private Context context;

    /**
     * Tab width in dp; each add converts it to pixels for the current screen density.
     */
    private int tabWidthDp = 60;
    /**
     * Read at click time, so setting it after tabs are added still takes effect; while it is null,
     * clicks are ignored.
     */
    private OnTabItemClickListener listener;

    public EmoticonScrollTabBar(Context context) {
        this(context, null);
    }

    public EmoticonScrollTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public EmoticonScrollTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_emoticon_tab_bar, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
    }

    public void addTabResource(int resId) {
        final View tabItemView = View.inflate(context, R.layout.layout_scroll_tab_item, null);
        final ImageView iconView = (ImageView) tabItemView.findViewById(R.id.iv_icon);
        iconView.setImageResource(resId);
        // The width and full-height params go on the icon view inside the inflated item, not on
        // the item view itself.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, tabWidthDp), LinearLayout.LayoutParams.MATCH_PARENT);
        iconView.setLayoutParams(params);
        tabContainer.addView(tabItemView);
        tabIcons.add(iconView);
        // Captured once per tab as the number of tabs added before it, so the third tab added
        // reports 2.
        final int index = tabIcons.size() - 1;
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(index);
                }
            }
        });
    }

    public void addTabUrl(String iconUrl) {
        final View tabItemView = View.inflate(context, R.layout.layout_scroll_tab_item, null);
        final ImageView iconView = (ImageView) tabItemView.findViewById(R.id.iv_icon);

        // Glide loads asynchronously and shows the launcher icon until the image arrives; the tab
        // is added and clickable right away.
        com.bumptech.glide.Glide.with(context)
                .load(iconUrl)
                .placeholder(R.mipmap.ic_launcher)
                .into(iconView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, tabWidthDp), LinearLayout.LayoutParams.MATCH_PARENT);
        iconView.setLayoutParams(params);
        tabContainer.addView(tabItemView);
        tabIcons.add(iconView);
        final int index = tabIcons.size() - 1;
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(index);
                }
            }
        });
    }

    /**
     * An index at or past the tab count scrolls nothing and leaves every tab white.
     */
    public void selectTab(int index) {
        scrollToTab(index);
        for (int i = 0; i < tabIcons.size(); i++) {
            if (index == i) {
                tabIcons.get(i).setBackgroundColor(getResources().getColor(R.color.cl_grey_first));
            } else {
                tabIcons.get(i).setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    // Scrolls the tab bar so that the tab at the given position is fully visible.
    private void scrollToTab(final int position) {
        if (position < tabContainer.getChildCount()) {
            // Posted so the measurement runs after layout, when the child's x position and the
            // widths hold real values.
            scrollView.post(new Runnable() {
                @Override public void run() {
                    int scrollPosX = scrollView.getScrollX();
                    int left = (int) ViewCompat.getX(tabContainer.getChildAt(position));
                    // Example: with scrollX 100 and a 300 px viewport, a tab at left 60 scrolls to
                    // 60. A tab at left 350 with width 120 ends at 470, past 400, so the view
                    // scrolls to 170 and the tab's right edge meets the viewport's. A tab already
                    // fully visible causes no scroll.
                    if (left < scrollPosX) {
                        scrollView.scrollTo(left, 0);
                    } else {
                        int width = tabContainer.getChildAt(position).getWidth();
                        int scrollViewWidth = scrollView.getWidth();
                        int right = left + width;
                        int rightPoint = scrollPosX + scrollViewWidth;

                        if (right > rightPoint) {
                            scrollView.scrollTo(right - scrollViewWidth, 0);
                        }
                    }
                }
            });
        }
    }

    public interface OnTabItemClickListener {
        void onItemClick(int position);
    }

    public void setTabBarItemClickListener(OnTabItemClickListener listener) {
        this.listener = listener;
    }
}
