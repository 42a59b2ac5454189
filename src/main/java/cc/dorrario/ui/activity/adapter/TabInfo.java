/*
 * Holds what is needed to make one tab: a tag, an optional title, a fragment class and the
 * arguments for it. Both constructors leave the fragment field null, for the caller to fill in.
 */
package cc.dorrario.ui.activity.adapter;

import android.os.Bundle;

public class TabInfo {

    public android.support.v4.app.Fragment fragment;
    public String title;
    public String tag;
    public Bundle args;
    public Class<? extends android.support.v4.app.Fragment> fragmentClass;

    /**
     * Delegates with a null title.
     */
    public TabInfo(String tag, Class<? extends android.support.v4.app.Fragment> clazz, Bundle bundle) {
        this(null, tag, clazz, bundle);
    }

    public TabInfo(String title, String tag, Class<? extends android.support.v4.app.Fragment> clazz, Bundle bundle) {
        this.title = title;
        this.tag = tag;
        this.args = bundle;
        this.fragmentClass = clazz;
    }
}
