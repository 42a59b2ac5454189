/*
 * Builds a paged emoticon picker with a tab strip under it. Each set passed to addEmoticonSets
 * becomes one GridView, appended to pages for the pager's adapter, plus one tab added in the same
 * order, so page index and tab index match. Selecting a page selects its tab, and tapping a tab
 * selects its page. Grid clicks go to the EmoticonListener, with the delete key reported
 * separately.
 */
package cc.dorrario.widgets.emoticon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.hyphenate.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoticon panel: one scrolling grid page per EmoticonSet above a tab bar with each set's icon.
 * Built-in (NORMAL) sets end with a delete key.
 */
public class EmoticonMenu extends LinearLayout {

    /**
     * Text of the sentinel Emoticon appended as the delete key; clicks compare against it to tell
     * that key from real emoticons.
     */
    private static final String DELETE_TEXT = "em_delete_delete_expression";

    private ViewPager pager;
    private EmoticonScrollTabBar tabBar;
    /**
     * Shared with the pager adapter, which reads its size and items directly, so adding to it must
     * be followed by notifyDataSetChanged.
     */
    private List<GridView> pages = new ArrayList<>();
    private EmoticonListener listener;

    public EmoticonMenu(Context context) {
        this(context, null);
    }

    public EmoticonMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new ViewPager(context);
        // Height 0 with weight 1 lets the pager take all the height left over by the 40 dp tab
        // bar.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabBar = new EmoticonScrollTabBar(context);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40)));
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() {
                return pages.size();
            }

            @Override public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its GridView itself, as instantiateItem returns it.
                return view == object;
            }

            @Override public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                tabBar.selectTab(position);
            }
        });
        tabBar.setTabBarItemClickListener(new EmoticonScrollTabBar.OnTabItemClickListener() {
            @Override public void onItemClick(int position) {
                pager.setCurrentItem(position);
            }
        });
    }

    public void init(List<EmoticonSet> sets) {
        addEmoticonSets(sets);
        // Tabs are otherwise selected only by page changes, so the starting page's tab is marked
        // here.
        tabBar.selectTab(pager.getCurrentItem());
    }

    public void addEmoticonSets(List<EmoticonSet> sets) {
        for (EmoticonSet set : sets) {
            List<Emoticon> emoticons = new ArrayList<>();
            if (set.getEmoticons() != null) {
                // A new list is filled so the delete key is not added to the set's own list.
                emoticons.addAll(set.getEmoticons());
            }
            GridView grid = new GridView(getContext());
            if (set.getType() == Emoticon.EmoticonType.BIG_EXPRESSION) {
                grid.setNumColumns(4);
                tabBar.addTabUrl(set.getIcon());
            } else {
                // Every set other than BIG_EXPRESSION gets 7 columns, a tab from an image resource
                // and the delete key.
                grid.setNumColumns(7);
                emoticons.add(new Emoticon(0, DELETE_TEXT, Emoticon.EmoticonType.NORMAL));
                tabBar.addTabResource(set.getIconResId());
            }
            grid.setAdapter(new EmoticonAdapter(getContext(), 0, emoticons, set.getType()));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener is read at click time, so a listener set after the grids are
                    // built still receives clicks.
                    if (listener == null) {
                        return;
                    }
                    Emoticon emoticon = (Emoticon) parent.getItemAtPosition(position);
                    if (DELETE_TEXT.equals(emoticon.getText())) {
                        listener.onDeleteEmoticon();
                    } else {
                        listener.onEmoticonClick(emoticon);
                    }
                }
            });
            pages.add(grid);
        }
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setEmoticonListener(EmoticonListener listener) {
        this.listener = listener;
    }

    public interface EmoticonListener {
        void onEmoticonClick(Emoticon emoticon);
        void onDeleteEmoticon();
    }
}
