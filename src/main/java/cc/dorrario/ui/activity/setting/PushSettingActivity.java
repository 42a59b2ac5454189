/*
 * Shows and edits the train-push reminder: an on/off switch, and a time shown as HH:MM that is
 * hidden while the switch is off. Settings come from the first locally stored Push record. If
 * there is none, the user is fetched from the API and saved locally, and the user's push settings
 * are stored as the Push record before the views are set up. Each change through the switch or the
 * time picker goes through savePush. savePush updates the local record, schedules or cancels the
 * reminder with TrainPushScheduler, and sends the new settings to the server.
 */
package cc.dorrario.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.db.entity.Push;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.request.PutPush;
import cc.dorrario.net.module.response.Empty;
import cc.dorrario.service.TrainPushScheduler;
import cc.dorrario.ui.activity.base.BaseActivity;

import com.rey.material.app.TimePickerDialog;
import com.rey.material.widget.Switch;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PushSettingActivity extends BaseActivity {

    @Bind(R.id.tool_bar_back_image)
    ImageView backButton;

    @Bind(R.id.toggle_button)
    Switch toggleButton;

    @Bind(R.id.push_time_layout)
    View timeLayout;

    @Bind(R.id.push_time)
    TextView timeTextView;

    /**
     * The record the screen shows and edits. It stays null until it is loaded, and initViews and
     * every listener it sets read it without a null check.
     */
    private Push push;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_push);
        // Runs after setContentView so the bound ids can be found in the inflated layout.
        ButterKnife.bind(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // When a record is already stored, the screen is set up at once with no network call.
        push = Push.first(Push.class);
        if (push != null) {
            initViews();
        } else {
            ApiClient.getApiService().getUser()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<User>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast(ApiException.messageOf(e));
                        }

                        @Override
                        public void onNext(Response<User> response) {
                            ApiException.checkResponse(response);
                            User user = response.body();
                            User storedUser = User.first(User.class);
                            if (storedUser != null) {
                                // Copying the stored user's id makes this save target the same
                                // record that first() returned.
                                user.setId(storedUser.getId());
                                user.save();
                            } else {
                                user.save();
                            }
                            PutPush userPush = user.getPush();
                            // If the user has no push settings, nothing is stored and initViews
                            // never runs, so the switch and time keep their layout defaults and
                            // have no listeners.
                            if (userPush != null) {
                                Push push = new Push();
                                push.setStatus(userPush.on);
                                push.setHour(userPush.hour);
                                push.setMinute(userPush.minute);

                                Push storedPush = Push.first(Push.class);
                                if (storedPush != null) {
                                    push.setId(storedPush.getId());
                                }
                                push.save();
                                // The field is set by reading the stored record back after saving,
                                // and the views are set up only if that read finds one.
                                PushSettingActivity.this.push = Push.first(Push.class);
                                if (PushSettingActivity.this.push != null) {
                                    initViews();
                                }
                            }
                        }
                    });
        }
    }

    private void initViews() {
        // The checked state is set before any listener is attached, so showing the stored value
        // cannot reach savePush.
        toggleButton.setChecked(push.getStatus());
        timeLayout.setVisibility(push.getStatus() ? View.VISIBLE : View.GONE);
        // Example: hour 7 and minute 5 give "07:05".
        timeTextView.setText(String.format("%02d", push.getHour()) + ":" + String.format("%02d", push.getMinute()));
        toggleButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean checked) {
                timeLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
                // The local record changes before savePush, so savePush stores, schedules and
                // uploads the new status.
                push.setStatus(checked);
                savePush();
            }
        });
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the currently stored time.
                int hour = push.getHour();
                int minute = push.getMinute();
                final com.rey.material.app.Dialog.Builder builder = new TimePickerDialog.Builder(hour, minute) {
                    @Override
                    public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                        TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
                        final int hour = dialog.getHour();
                        final int minute = dialog.getMinute();
                        String time = String.format("%02d", hour) + ":" + String.format("%02d", minute);

                        // Hour and minute are written to the record before savePush, so the picked
                        // time is what is saved and uploaded.
                        push.setHour(hour);
                        push.setMinute(minute);

                        timeTextView.setText(time);
                        savePush();
                        super.onPositiveActionClicked(fragment);
                    }

                    @Override
                    public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                };
                builder.positiveAction("确定").negativeAction("取消");
                com.rey.material.app.DialogFragment.newInstance(builder).show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * Persists the current record and reacts to it. The local update and the scheduling or
     * cancelling happen first, whether or not the upload succeeds. The server's reply is not used.
     */
    private void savePush() {
        if (push != null) {
            push.update();

            if (push.getStatus()) {
                TrainPushScheduler.scheduleTrainPush(this);
            } else {
                TrainPushScheduler.cancelTrainPush(this);
            }

            // The request body copies the record's status, hour and minute.
            PutPush putPush = new PutPush();
            putPush.on = push.getStatus();
            putPush.hour = push.getHour();
            putPush.minute = push.getMinute();

            ApiClient.getApiService().updatePush(putPush)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<Empty>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Response<Empty> response) {

                        }
                    });
        }
    }
}
