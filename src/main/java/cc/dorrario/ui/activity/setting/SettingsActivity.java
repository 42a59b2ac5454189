/*
 * Shows the signed-in user's profile on the settings screen, links to the other settings screens,
 * and keeps the server's in-period flag in step with a toggle. onCreate fetches the user, stores
 * it locally and hands it to showUser, which fills the views and attaches the toggle listener. The
 * first toggle change is sent at once. Later changes only update pendingPeriod, and
 * interceptHomeClick or onBackPressed send that value before finishing when it differs from
 * currentPeriod. Profile edits made on other screens arrive through EventBus, and onDestroy
 * cancels the fetch and releases the views and the bus.
 */
package cc.dorrario.ui.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import cc.dorrario.R;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.request.PutPeriod;
import cc.dorrario.net.module.response.Status;
import cc.dorrario.ui.activity.IdentifyCodeActivity;
import cc.dorrario.ui.activity.LoginActivity;
import cc.dorrario.ui.activity.ModifyPlanActivity;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.dialog.MessageDialog;
import cc.dorrario.ui.dialog.SharePopupWindow;
import cc.dorrario.utils.ActivityNavigator;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.YouzanHelper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rey.material.widget.Switch;
import com.umeng.socialize.UMShareAPI;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingsActivity extends ToolbarActivity {


    @Bind(R.id.sd_setting_avatar)
    SimpleDraweeView userAvatarView;

    @Bind(R.id.tv_setting_user_name)
    TextView userNameTextView;

    @Bind(R.id.tv_setting_account)
    TextView userPhoneTextView;

    @Bind(R.id.toggle_button)
    Switch toggleButton;

    @Bind(R.id.toggle_button_layout)
    View toggleButtonLayout;

    /**
     * False until the first toggle request has finished, whether it succeeded or not; from then on
     * toggle changes are held back until the screen is left.
     */
    private boolean toggleReady;

    /**
     * The in-period value the server was last given or reported, set by showUser and by the first
     * toggle send.
     */
    private boolean currentPeriod;

    /**
     * Latest toggle position; a difference from currentPeriod is what makes leaving the screen
     * send an update. Example: loaded true, the first toggle to false is sent at once (both
     * false), and toggling back to true leaves pending true against current false, so leaving
     * sends true.
     */
    private boolean pendingPeriod;

    /**
     * Held only so onDestroy can cancel the user fetch if it is still running.
     */
    private Subscription userSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);



        // The request runs on the io scheduler and its callbacks run on the main thread, where the
        // views can be touched.
        userSubscription = ApiClient.getApiService().getUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Subscriber<Response<User>>() {
                     @Override public void onCompleted() {
                     }

                     // On failure the screen falls back to the first locally stored user; showUser
                     // does nothing if there is none.
                     @Override public void onError(Throwable e) {
                         showToast(ApiException.messageOf(e));
                         User user = User.first(User.class);
                         SettingsActivity.this.showUser(user);
                     }

                     @Override public void onNext(Response<User> response) {
                         ApiException.checkResponse(response);
                         User user = response.body();
                         User currentUser = User.first(User.class);
                         // The fetched user takes the stored record's id before saving, so the
                         // local copy is written under the existing id; with no stored user it is
                         // saved as it came.
                         if (currentUser != null) {
                             user.setId(currentUser.getId());
                             user.save();
                         } else {
                             user.save();
                         }
                         SettingsActivity.this.showUser(user);

                     }
                 });

    }


    /**
     * Dispatches on the clicked view's id; ids not listed here do nothing.
     */
    public void settingClick(View v) {
        switch (v.getId()) {
            case R.id.setting_person:
                User user = User.first(User.class);
                // A missing stored user is treated like a guest: instead of the account details, a
                // dialog offers logging in or binding through the identify-code screen.
                if (user != null && !user.isGuest()) {
                    startActivity(new Intent(SettingsActivity.this, AccountInformationActivity.class));
                } else {
                    MessageDialog messageDialog = new MessageDialog(this, R.style.CustomDialogTheme);
                    messageDialog.setTitle(getString(R.string.dialog_title_account_notice));
                    messageDialog.setMessage(Html.fromHtml(getString(R.string.str_register_account_notice)), false);
                    messageDialog.setPositiveButton(getString(R.string.dialog_account_position_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                            dialogInterface.dismiss();
                        }
                    });

                    messageDialog.setNegativeButton(getString(R.string.dialog_account_negative_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(SettingsActivity.this, IdentifyCodeActivity.class);
                            intent.putExtra("identify_code_type", "bind_identify_code");
                            startActivity(intent);
                            dialogInterface.dismiss();
                        }
                    });

                    messageDialog.show();
                }
                break;
                
            case R.id.setting_share:
                SharePopupWindow popupWindow = new SharePopupWindow(this);
                popupWindow.setAnimationStyle(R.style.SharePopupWindowAnimation);

                // The activity window is dimmed to alpha 0.4 before the share popup is shown at
                // the bottom of the decor view.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.4f;
                getWindow().setAttributes(lp);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;

            case R.id.setting_plan_information:
                startActivity(new Intent(this, PlanInformationSettingActivity.class));
                break;

            case R.id.setting_about_us:
                startActivity(new Intent(SettingsActivity.this, AboutUsSettingActivity.class));
                break;

            case R.id.setting_modify_plan:
                startActivity(new Intent(SettingsActivity.this, ModifyPlanActivity.class));
        }
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView title) {
        super.onToolbarReady(toolbar, title);
        title.setText(R.string.str_setting);
        // setTextSize with a lone float uses scaled pixels, so the title is 20sp.
        title.setTextSize(20);
    }

    /**
     * Returns true on both branches after arranging for the activity to finish, either at once or
     * when the period update ends.
     */
    @Override
    protected boolean interceptHomeClick() {
        // finish is called from onCompleted or onError, so the screen stays open until the request
        // ends; a failed update is shown as a toast but does not keep the user on this screen.
        if (pendingPeriod != currentPeriod) {
            PutPeriod period = new PutPeriod();
            period.isPeriod = pendingPeriod;
            ApiClient.getApiService().updatePeriod(period).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Subscriber<Response<Status>>() {
                         @Override public void onCompleted() {
                             finish();
                         }

                         @Override public void onError(Throwable e) {
                             showToast(ApiException.messageOf(e));
                             finish();
                         }

                         @Override public void onNext(Response<Status> response) {
                             ApiException.checkResponse(response);
                         }
                     });
        } else {
            finish();
        }

        return true;
    }

    /**
     * Mirrors interceptHomeClick for the back key. super is not called, so every exit from here
     * goes through finish, either immediately or after the period update ends.
     */
    @Override
    public void onBackPressed() {

        if (pendingPeriod != currentPeriod) {
            PutPeriod period = new PutPeriod();
            period.isPeriod = pendingPeriod;

            ApiClient.getApiService().updatePeriod(period).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Subscriber<Response<Status>>() {
                         @Override public void onCompleted() {
                             finish();
                         }

                         @Override public void onError(Throwable e) {
                             showToast(ApiException.messageOf(e));
                             finish();
                         }

                         @Override public void onNext(Response<Status> response) {
                             ApiException.checkResponse(response);
                         }
                     });
        } else {
            finish();
        }
    }

    /**
     * Fills the views from user and resets both period flags to its value; a null user leaves the
     * screen as it is.
     */
    private void showUser(User user) {
        if (user != null) {
            pendingPeriod = currentPeriod = user.isInPeriod();
            // Gender 0 hides the toggle row with INVISIBLE, so the row keeps its space in the
            // layout.
            if (user.getGender() == 0) {
                toggleButtonLayout.setVisibility(View.INVISIBLE);
            } else {
                // The switch is set before the listener is attached below, so showing the loaded
                // value does not send an update.
                toggleButton.setChecked(currentPeriod);
                toggleButtonLayout.setVisibility(View.VISIBLE);
            }

            String portrait = user.getPortrait();
            if (!TextUtils.isEmpty(portrait)) {
                userAvatarView.setImageURI(DeepLinkParser.encodeUrl(portrait));
            }

            userNameTextView.setText(user.getName());
            String phone = user.getPhone();
            // An absent phone shows the account label with nothing after it rather than the text
            // null.
            if (TextUtils.isEmpty(phone)) {
                phone = "";
            }
            userPhoneTextView.setText("账号:" + phone);


            toggleButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch aSwitch, boolean checked) {
                    SettingsActivity.this.pendingPeriod = checked;
                    // Only the first change is sent right away; later ones are sent when leaving the screen.
                    if (toggleReady) {
                        return;
                    }
                    // The switch is disabled while the first update is in flight so a second
                    // change cannot start another immediate send.
                    toggleButton.setEnabled(false);
                    // currentPeriod takes the new value before the request, so a failed send is
                    // not repeated on leaving unless the toggle is moved again.
                    currentPeriod = checked;
                    PutPeriod period = new PutPeriod();
                    period.isPeriod = currentPeriod;
                    ApiClient.getApiService().updatePeriod(period).subscribeOn(Schedulers.io())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(new Subscriber<Response<Status>>() {
                                 @Override public void onCompleted() {
                                     // Views are not touched once the activity is finishing or
                                     // destroyed (a rotation destroys it without finishing).
                                     if (!ActivityNavigator.isActivityFinished(SettingsActivity.this)) {
                                         toggleButton.setEnabled(true);
                                         toggleReady = true;
                                     }
                                 }

                                 @Override public void onError(Throwable e) {
                                     showToast(ApiException.messageOf(e));
                                     if (!ActivityNavigator.isActivityFinished(SettingsActivity.this)) {
                                         toggleButton.setEnabled(true);
                                         toggleReady = true;
                                     }
                                 }

                                 @Override public void onNext(Response<Status> response) {
                                     ApiException.checkResponse(response);
                                 }
                             });
                }
            });
        }
    }

    /**
     * Request code 1002 triggers YouzanHelper.postTrade. Every result, that one included, is also
     * passed to the Umeng share API so its share callbacks can complete.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            YouzanHelper.postTrade();
        }

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by EventBus on the main thread after an account edit. Only non-empty fields overwrite
     * what is shown, and the phone keeps the same label prefix that showUser uses.
     */
    public void onEventMainThread(AccountInformationActivity.UserEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.phone)) {
                userPhoneTextView.setText("账号:" + event.phone);
            }

            if (!TextUtils.isEmpty(event.name)) {
                userNameTextView.setText(event.name);
            }

            if (!TextUtils.isEmpty(event.portrait)) {
                userAvatarView.setImageURI(DeepLinkParser.encodeUrl(event.portrait));
            }
        }


    }

    @Override
    protected void onDestroy() {
        // Cancelling the user fetch keeps a late response from calling showUser after the views
        // are unbound below.
        if (userSubscription != null && !userSubscription.isUnsubscribed()) {
            userSubscription.unsubscribe();
        }
        super.onDestroy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }
}
