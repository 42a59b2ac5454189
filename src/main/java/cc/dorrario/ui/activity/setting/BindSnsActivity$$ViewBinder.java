/*
 * Fills the activity's four social-account switch fields by looking up each resource id in the
 * source and casting the view to the field's type, failing with the field description when an id
 * is missing. unbind sets all four fields back to null. The activity reads these switches in its
 * bind-state and listener code.
 */
package cc.dorrario.ui.activity.setting;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class BindSnsActivity$$ViewBinder<T extends BindSnsActivity> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mQQSwitch = finder.castView(finder.findRequiredView(source, R.id.switch_qq, "field 'mQQSwitch'"), R.id.switch_qq, "field 'mQQSwitch'");
        target.mSINASwitch = finder.castView(finder.findRequiredView(source, R.id.switch_weibo, "field 'mSINASwitch'"), R.id.switch_weibo, "field 'mSINASwitch'");
        target.mWECHATSwitch = finder.castView(finder.findRequiredView(source, R.id.switch_weixin, "field 'mWECHATSwitch'"), R.id.switch_weixin, "field 'mWECHATSwitch'");
        target.mXIAOMISwitch = finder.castView(finder.findRequiredView(source, R.id.switch_xiaome, "field 'mXIAOMISwitch'"), R.id.switch_xiaome, "field 'mXIAOMISwitch'");
    }

    public void unbind(T target) {
        target.mQQSwitch = null;
        target.mSINASwitch = null;
        target.mWECHATSwitch = null;
        target.mXIAOMISwitch = null;
    }
}
