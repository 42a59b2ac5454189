/*
 * Lets the user link or unlink four social accounts, each shown as a switch and identified by an
 * integer sns id. On creation each switch is set from whether its id appears in the first stored
 * user's sns list. Turning a switch on calls the presenter's startOauthIfInstalled, and turning it
 * off calls its unbind. The presenter reports back through onSnsBound and onSnsUnbound, which set
 * the switch, show a toast and update and save the user's list.
 */
package cc.dorrario.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.auth.presenter.SnsLoginPresenter;
import cc.dorrario.db.entity.User;
import cc.dorrario.mvp.view.BindSnsView;
import cc.dorrario.ui.activity.base.ToolbarActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BindSnsActivity extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener,BindSnsView {

    @Bind(R.id.switch_weibo)
    Switch mSINASwitch;
    @Bind(R.id.switch_weixin)
    Switch mWECHATSwitch;
    @Bind(R.id.switch_qq)
    Switch mQQSwitch;

    @Bind(R.id.switch_xiaome) Switch mXIAOMISwitch;

    /**
     * First user returned by findAll, or null when there is none; the sns helpers read it without
     * a null check, so a stored user must exist.
     */
    User user;

    private SnsLoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_bind);
        ButterKnife.bind(this);

        Iterator<User> it = User.findAll(User.class);
        if (it != null && it.hasNext()) user = it.next();

        presenter = new SnsLoginPresenter(this);
        // sns ids: 3 = QQ, 4 = Weibo, 5 = WeChat, 6 = Xiaomi
        showBindState(3);
        showBindState(5);
        showBindState(4);
        showBindState(6);

        // Attached only after the initial states are set; setSwitchChecked also detaches the
        // listener around each change.
        mQQSwitch.setOnCheckedChangeListener(this);
        mSINASwitch.setOnCheckedChangeListener(this);
        mWECHATSwitch.setOnCheckedChangeListener(this);
        mXIAOMISwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An unrecognised button yields 0, which is passed to the presenter unchanged.
        int sns = getSnsIdForButton(buttonView);
        if (isChecked) {
            presenter.startOauthIfInstalled(sns);
        } else {
            presenter.unbind(sns);
        }
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView title) {
        super.onToolbarReady(toolbar, title);
        title.setText(R.string.str_bind_account);
    }

    private int getSnsIdForButton(CompoundButton buttonView) {
        if (buttonView == mSINASwitch) {
            return 4;
        } else if (buttonView == mWECHATSwitch) {
            return 5;
        } else if (buttonView == mQQSwitch) {
            return 3;
        } else if (buttonView == mXIAOMISwitch) {
            return 6;
        }
        return 0;
    }

    private Switch getSwitchForSns(int sns) {
        final Switch s;
        if (sns == 4) {
            s = mSINASwitch;
        } else if (sns == 5) {
            s = mWECHATSwitch;
        } else if (sns == 3) {
            s = mQQSwitch;
        } else if (sns == 6) {
            s = mXIAOMISwitch;
        } else {
            // Any id outside 3–6 is rejected here, so setSwitchChecked and showBindState accept
            // only those four.
            throw new IllegalStateException();
        }
        return s;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The listener is removed around setChecked because otherwise a programmatic change would run
     * onCheckedChanged and call the presenter as if the user had toggled it. Ids outside 3–6 throw
     * through getSwitchForSns.
     */
    private void setSwitchChecked(int sns, boolean checked) {
        Switch s = getSwitchForSns(sns);
        s.setOnCheckedChangeListener(null);
        s.setChecked(checked);
        s.setOnCheckedChangeListener(this);
    }

    @Override
    public void onSnsBound(int sns) {
        setSwitchChecked(sns, true);
        showToast(R.string.str_bind_success);
        saveSnsBinding(sns);
    }

    @Override
    public void onSnsUnbound(int sns) {
        setSwitchChecked(sns, false);
        showToast(R.string.str_unbind_success);
        removeSnsBinding(sns);
    }

    @Override
    public void showBindState(int sns) {
        setSwitchChecked(sns, isSnsBound(sns));
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginRejected() {

    }

    private boolean isSnsBound(int sns) {
        List<Integer> bindList = user.getSns();
        return bindList != null && !bindList.isEmpty() && bindList.contains(sns);
    }

    /**
     * Appends the id to the user's existing list, or creates a one-element list when there is
     * none, then persists the user.
     */
    private void saveSnsBinding(int sns) {
        List<Integer> idList = user.getSns();
        if (idList != null) {
            idList.add(sns);
        } else {
            idList = new ArrayList<Integer>();
            idList.add(sns);
            user.setSns(idList);
        }
        user.save();
    }

    private void removeSnsBinding(int sns) {
        List<Integer> idList = user.getSns();
        if (idList != null) {
            // Boxing selects remove(Object), so for sns 4 this removes the value 4, not the
            // element at index 4. A missing id leaves the list unchanged, and nothing is saved
            // when the user has no list.
            idList.remove(Integer.valueOf(sns));
            user.save();
        }
    }
}
