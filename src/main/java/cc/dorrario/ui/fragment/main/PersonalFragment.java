/*
 * Shows the signed-in user's profile and lets the user switch a period flag that is sent to the
 * server. After the activity is created, it requests the user over the API on an IO thread, stores
 * the user and any push settings locally over the existing rows, and fills the views. If the
 * request fails, it shows the locally stored user instead. A switch listener sends each change,
 * disables the switch while the request runs and flips it back on error. Profile edits arrive as
 * EventBus events while the view exists.
 */
package cc.dorrario.ui.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import cc.dorrario.R;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.Push;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.request.PutPeriod;
import cc.dorrario.net.module.request.PutPush;
import cc.dorrario.net.module.response.Status;
import cc.dorrario.ui.activity.MainActivity;
import cc.dorrario.ui.activity.setting.AccountInformationActivity;
import cc.dorrario.ui.fragment.base.BaseFragment;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rey.material.widget.Switch;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonalFragment extends BaseFragment {

    @Bind(R.id.toggle_button)
    Switch toggleButton;
    @Bind(R.id.sd_setting_avatar)
    SimpleDraweeView userAvatarView;
    @Bind(R.id.tv_setting_user_name)
    TextView userNameTextView;
    @Bind(R.id.tv_setting_account)
    TextView userPhoneTextView;
    @Bind(R.id.coach_notice)
    View coachNoticeView;
    @Bind(R.id.personal_period_layout)
    View periodLayout;

    private boolean inPeriod;

    /**
     * True only between a failed period update reverting the switch and the listener call that the
     * revert causes.
     */
    private boolean suppressToggle;

    private MainActivity mainActivity;

    private Subscription userSubscription;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so showUser can register the coach notice listener; the cast requires the hosting
        // activity to be a MainActivity.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Registration is tied to the view's lifetime, so events arrive only while the bound views
        // exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The user request is cancelled before unbinding, so its callbacks cannot reach views that
        // are about to become null.
        if (userSubscription != null && !userSubscription.isUnsubscribed()) {
            userSubscription.unsubscribe();
        }
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Observable<Response<User>> observable = ApiClient.getApiService().getUser();
        userSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<User>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(ApiException.messageOf(e));
                        // Falls back to the first locally stored User; showUser does nothing when
                        // that is null.
                        User user = User.first(User.class);
                        showUser(user);
                    }

                    @Override
                    public void onNext(Response<User> response) {
                        ApiException.checkResponse(response);
                        User user = response.body();
                        User oldUser = User.first(User.class);
                        // The new user takes the stored user's id, so the saved record carries
                        // that id instead of a new one.
                        if (oldUser != null) {
                            user.setId(oldUser.getId());
                            user.save();
                        } else {
                            user.save();
                        }
                        // Push settings from the response are copied field by field into a local
                        // Push record, reusing the id of the first stored Push in the same way.
                        PutPush putPush = user.getPush();
                        if (putPush != null) {
                            Push push = new Push();
                            push.setStatus(putPush.on);
                            push.setHour(putPush.hour);
                            push.setMinute(putPush.minute);
                            Push oldPush = Push.first(Push.class);
                            if (oldPush != null) {
                                push.setId(oldPush.getId());
                            }
                            push.save();
                        }
                        showUser(user);
                    }
                });

    }

    private void showUser(User user) {
        if (user != null) {
            inPeriod = user.isInPeriod();
            String userAvatar = user.getPortrait();
            // An empty or missing portrait leaves the avatar view unchanged.
            if (!TextUtils.isEmpty(userAvatar)) {
                userAvatarView.setImageURI(DeepLinkParser.encodeUrl(userAvatar));
            }
            userNameTextView.setText(user.getName());
            String phone = user.getPhone();
            // A missing phone still shows the label, with nothing after it.
            if (TextUtils.isEmpty(phone)) {
                phone = "";
            }
            userPhoneTextView.setText("账号:" + phone);
            // Gender 0 hides the period switch entirely; any other value shows it, checked to
            // match the user's flag.
            if (user.getGender() == 0) {
                periodLayout.setVisibility(View.GONE);
            } else {
                // On this first showing the switch listener is not attached yet, so setting the
                // initial state sends no request.
                toggleButton.setChecked(inPeriod);
                periodLayout.setVisibility(View.VISIBLE);
            }

            // The coach notice is shown unless the keyCoach preference is stored as false; a
            // missing value counts as true.
            boolean showNotice = AuthPreferences.getInstance().getBoolean(AuthPreferences.keyCoach, true);
            if (!showNotice) {
                coachNoticeView.setVisibility(View.GONE);
            } else {
                coachNoticeView.setVisibility(View.VISIBLE);
            }
            if (null != mainActivity) {
                // Lets the activity hide the notice through this callback.
                mainActivity.setCoachNoticeListener(new MainActivity.CoachNoticeListener() {
                    @Override
                    public void onCoachNoticeRead() {
                        coachNoticeView.setVisibility(View.GONE);
                    }
                });
            }
            toggleButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch view, boolean checked) {
                    // skip the change made when reverting the switch after a failed request
                    if (suppressToggle) {
                        suppressToggle = false;
                        return;
                    }
                    // The switch stays disabled until the request ends either way, so a second
                    // change cannot start a parallel request.
                    toggleButton.setEnabled(false);
                    // inPeriod is updated before the request, so the callbacks below know which
                    // value was sent.
                    inPeriod = checked;
                    PutPeriod putPeriod = new PutPeriod();
                    putPeriod.isPeriod = inPeriod;
                    Observable<Response<Status>> observable = ApiClient.getApiService().updatePeriod(putPeriod);
                    observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Response<Status>>() {
                                @Override
                                public void onCompleted() {
                                    // Once the view is gone toggleButton is null, and then neither
                                    // the switch nor the stored user is updated.
                                    if (toggleButton != null) {
                                        toggleButton.setEnabled(true);
                                        User user = User.first(User.class);
                                        if (user != null) {
                                            // The local user is saved only after the request has
                                            // completed, so the cached flag follows the server.
                                            user.setInPeriod(inPeriod);
                                            user.save();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showToast(ApiException.messageOf(e));
                                    if (toggleButton != null) {
                                        toggleButton.setEnabled(true);
                                        // Reverts the change. For example, switching on sets
                                        // inPeriod to true; a failure flips it back to false and
                                        // unchecks the switch.
                                        inPeriod = !inPeriod;
                                        // Set before setChecked, so the listener call that the
                                        // revert makes returns early instead of sending another
                                        // request.
                                        suppressToggle = true;
                                        toggleButton.setChecked(inPeriod);
                                    }
                                }

                                @Override
                                public void onNext(Response<Status> response) {
                                    // Only validates the response; the local save happens in
                                    // onCompleted.
                                    ApiException.checkResponse(response);
                                }
                            });
                }
            });
        }
    }


    /**
     * Has no direct callers. It is reached through the EventBus registration in
     * onViewCreated.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(AccountInformationActivity.UserEvent event) {
        if (event != null) {
            // Each field is replaced only when the event carries a non-empty value, so a partial
            // update keeps the rest of the shown profile.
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


}
