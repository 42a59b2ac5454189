/*
 * Backs a tabbed ViewPager with fragment pages registered by addPage, each holding a title tag, a
 * fragment class and its arguments. getItem creates each page's fragment on first request and
 * caches it on that page. getPageTitle returns the tag. clear drops the pages, the cached
 * fragments and the context.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Stays null until the first addPage call. getCount treats that as zero pages.
     */
    private List<TabInfo> pages;

    public void addPage(String tag, Class<? extends Fragment> fragmentClass, Bundle args) {
        appendPage(new TabInfo(tag, fragmentClass, args));
    }

    private void appendPage(TabInfo info) {
        if (pages == null) {
            pages = new ArrayList<>();
        }
        pages.add(info);
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = pages.get(position);
        // The fragment is created once per page from its class name and args. Later requests for
        // the same position return that cached instance.
        if (info.fragment == null) {
            info.fragment = Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
        }
        return info.fragment;
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).tag;
    }

    /**
     * Clears the fields of each page before emptying the list, then releases the context.
     * Afterwards getCount returns 0.
     */
    public void clear() {
        if (pages != null) {
            for (TabInfo tabInfo : pages) {
                tabInfo.args = null;
                tabInfo.fragmentClass = null;
                tabInfo.fragment = null;
            }
            pages.clear();
        }
        context = null;
    }
}
