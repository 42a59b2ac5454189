/*
 * Shows two cards for one plan day: a practice card filled from the DayPlan the repository holds
 * for dayIndex, and a diet card filled from a Food passed in the arguments. Each card's button
 * resolves its deep-link action to an Intent. Screens started for a result come back through
 * onActivityResult. Request code 1 refreshes the practice card from the repository, and any other
 * code reloads plans over the network and rebinds the food card. When the practice action resolves
 * to MainActivity, a confirmation dialog submits the day plan and asks MainActivity's presenter to
 * reload. Both Rx subscriptions are cancelled in onDestroy.
 */
package cc.dorrario.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.auth.presenter.PlanPresenter;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.Food;
import cc.dorrario.net.module.response.PlanData;
import cc.dorrario.ui.activity.MainActivity;
import cc.dorrario.ui.dialog.MessageDialog;
import cc.dorrario.ui.fragment.base.BaseFragment;
import cc.dorrario.utils.DateUtils;
import cc.dorrario.utils.DeepLinkParser;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class NoteFragment extends BaseFragment {

    /**
     * Both card views are injected in onViewCreated and cleared in onDestroy, so they are null
     * before binding and after destruction.
     */
    @Bind(R.id.note_one)
    View practiceView;
    @Bind(R.id.note_two)
    View dietView;
    /**
     * dayIndex selects the DayPlan read from PlanRepository, and planIndex selects which entry of
     * PlanData.plans supplies the food when plans are reloaded.
     */
    private int dayIndex;
    private int planIndex;
    private final int type = 1;
    /**
     * Replaced by loadPlan with the freshly loaded entry and cleared in onDestroy.
     */
    private Food food;
    /**
     * Kept so that onDestroy can cancel an in-flight submission or reload before its callbacks
     * touch a destroyed fragment.
     */
    private Subscription submitSubscription;
    private Subscription planSubscription;


    public NoteFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off BaseFragment's automatic page start and end reporting in onResume and onPause.
        manualStats = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_note;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both indices are unboxed into int fields, so these arguments must be present.
        // getArgument returns null for a missing key, and unboxing null throws
        // NullPointerException. The food argument may be absent, in which case bindFood leaves the
        // diet card unfilled.
        planIndex = getArgument("extra_arg_index");
        dayIndex = getArgument("extra_arg_day");
        food = getArgument("extra_food");
        // The views must be bound before the two bind calls below, because those calls read
        // practiceView and dietView.
        ButterKnife.bind(this, view);
        bindPractice(PlanRepository.getInstance().findDayPlan(dayIndex));
        bindFood(food);
    }


    private void bindFood(Food food) {
        if (food != null) {
            CharSequence dietName = food.name;
            final SpannableStringBuilder dietStyledName = new SpannableStringBuilder(dietName);
            CharSequence titleSequence = dietStyledName;
            // The pattern must match the whole name. The leading part skips characters other than
            // 1 to 9, and group 1 is the digit run that follows. For "Oatmeal 250g" group 1 is
            // "250". For "0.5 cup" the 0 and the dot are skipped, so group 1 is "5". A name with
            // no digits does not match.
            Pattern pattern = Pattern.compile("[^1-9]*(\\d+).*");
            Matcher matcher = pattern.matcher(dietName);
            boolean matched = matcher.matches();
            if (matched) {

                // highlight the number in the food name
                float fontSize = getResources().getDimension(R.dimen.display_font1);
                int color = getResources().getColor(R.color.cl_yellow);
                // getDimension returns pixels, and this AbsoluteSizeSpan constructor takes its
                // size in pixels, so the truncated value keeps the dimension's scaled size.
                CharacterStyle fontStyle = new AbsoluteSizeSpan((int) fontSize);
                CharacterStyle colorStyle = new ForegroundColorSpan(color);

                int startNum = matcher.start(1);
                int endNum = matcher.end(1);
                // Both spans cover only the digit run. The inclusive flags make text later
                // inserted at either edge take the same style.
                dietStyledName.setSpan(fontStyle, startNum, endNum, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                dietStyledName.setSpan(colorStyle, startNum, endNum, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // Without a number, the plain name is shown and no spans are set.
                titleSequence = dietName;
            }

            TextView start = (TextView) dietView.findViewById(R.id.btn_note_start);
            // food.status indexes the string array directly, so a value outside the array throws
            // ArrayIndexOutOfBoundsException.
            final String status = getResources().getStringArray(R.array.str_food_status)[food.status];
            start.setText(food.btnTitle);
            start.setEnabled(!food.btnDisabled);
            final String action = food.btnAction;
            final String trainId = food.trainId;
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = DeepLinkParser.parseDeepLink(DeepLinkParser.encodeUrl(action), getActivity());
                    if (intent != null) {
                        // The diet record screen is started with request code 10210, which
                        // onActivityResult treats like any code other than 1: it reloads plans and
                        // rebinds this card. Any other target is started without a result. A null
                        // intent from the parser leaves the click with no effect.
                        if (intent.getComponent().getClassName().contains("TodayDietRecordActivity")) {
                            MobclickAgent.onEvent(getActivity(), "dietRecord");
                            startActivityForResult(intent, 10210);
                        } else
                            startActivity(intent);
                    }

                }
            });
            // The content is the styled name when a number was found, else the plain name. The
            // flag shows the status text.
            setupCard(dietView, R.string.today_diet, titleSequence, food.detail, status, true);
        }
    }


    private void bindPractice(DayPlan day) {
        if (day != null) {
            DateUtils.init();
            final TextView start = (TextView) practiceView.findViewById(R.id.btn_note_start);
            int status = day.getType();
            PlanRepository.getInstance();
            // targetTime is divided by 60000 and rounded up, so 90000 becomes 1.5 and is shown as
            // 2, while 0 stays 0.
            String durationString = getString(R.string.str_fm_duration, (int) Math.ceil(day.getTargetTime() / 60000.0));

            start.setText(day.getBtnTitle());
            start.setEnabled(!day.isBtnDisabled());
            String trainId = day.getTrainId();
            final String action = day.getBtnAction();
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startIntent = DeepLinkParser.parseDeepLink(DeepLinkParser.encodeUrl(action), getActivity());
                    if (startIntent != null) {
                        // A MainActivity target is not launched. Instead, the user confirms and
                        // the day plan is submitted in place. Any other target is started with
                        // request code 1, and its return refreshes only the practice card from the
                        // repository.
                        if (startIntent.getComponent().getClassName().contains("MainActivity")) {
                            MessageDialog dialog = new MessageDialog(v.getContext(), R.style.CustomDialogTheme);
                            dialog.setMessage(R.string.str_train_in_rest, true);
                            dialog.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(getActivity(), "startPractice");
                                    // This subscriber dismisses the loading dialog only on error,
                                    // or when no presenter is available.
                                    showLoadingDialog(R.string.str_sync_data);
                                    Subscriber<Boolean> subscriber = new Subscriber<Boolean>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            showToast(R.string.str_sync_failure);
                                            dismissProgressDialog();
                                        }

                                        @Override
                                        public void onNext(Boolean success) {
                                            // Any emitted value, true or false, leads to the same
                                            // presenter reload.
                                            handleSyncResult(success);
                                        }

                                        public void handleSyncResult(Boolean success) {
                                            // The cast requires the host activity to be
                                            // MainActivity; any other host throws
                                            // ClassCastException here.
                                            PlanPresenter presenter = ((MainActivity) getActivity()).getPlanPresenter();
                                            if (presenter != null) {
                                                presenter.prefetchActions();
                                                presenter.loadPlans();
                                            } else {
                                                dismissProgressDialog();

                                            }
                                        }
                                    };
                                    // Callbacks are moved to the main thread because they touch
                                    // dialogs. The subscription is stored so onDestroy can cancel
                                    // it.
                                    submitSubscription = PlanRepository.getInstance().submitPlan(day.getIdentify()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

                                }
                            });
                            dialog.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            dialog.show();
                        } else {
                            startActivityForResult(startIntent, 1);
                        }
                    }
                }
            });
            // Unlike the diet card, the flag here shows the rounded-up duration rather than a
            // status.
            setupCard(practiceView, R.string.today_practice, day.getName(), day.getDetail(), durationString, true);
        }
    }


    /**
     * title is a string resource id. flagEnabled sets the enabled state of the flag text.
     */
    private void setupCard(View view, int title, CharSequence content, CharSequence description, CharSequence flagText, boolean flagEnabled) {

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_note_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_note_subtitle);
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_note_description);
        TextView tvFlag = (TextView) view.findViewById(R.id.tv_note_flag);

        tvTitle.setText(title);
        tvContent.setText(content);
        tvDescription.setText(description);
        tvFlag.setText(flagText);
        tvFlag.setEnabled(flagEnabled);


    }


    /**
     * Re-reads the day plan from the repository rather than the network and rebinds the practice
     * card. This replaces the button's click listener.
     */
    private void refreshPractice() {
        DayPlan plan = PlanRepository.getInstance().findDayPlan(dayIndex);
        bindPractice(plan);
    }

    /**
     * Shows a non-cancelable progress dialog, fetches plans, and rebinds the diet card from the
     * entry at planIndex. Both completion and error dismiss the dialog.
     */
    private void loadPlan() {
        showProgressDialog(R.string.str_loading, false, null);
        planSubscription = PlanRepository.getInstance().loadPlans().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PlanData>() {
            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                String message = ApiException.messageOf(e);
                // The toast is skipped when no message can be derived from the error.
                if (!TextUtils.isEmpty(message))
                    showToast(message);
            }

            @Override
            public void onNext(PlanData result) {
                handlePlanData(result);
            }

            public void handlePlanData(PlanData planData) {
                // A null result, a null list or a planIndex past the end leaves the current card
                // untouched. For example, with 2 plans, planIndex 2 is skipped.
                if (planData != null && planData.plans != null && planData.plans.size() > planIndex) {
                    food = planData.plans.get(planIndex).food;
                    bindFood(food);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled screen still triggers the refresh or the
        // reload.
        if (1 == requestCode)
            refreshPractice();
        else
            loadPlan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps pending submit or load callbacks from reaching this fragment after
        // it is destroyed.
        if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
            submitSubscription.unsubscribe();
        }
        if (planSubscription != null && !planSubscription.isUnsubscribed()) {
            planSubscription.unsubscribe();
        }
        food = null;
        // Clears both injected views through the binder's unbind.
        ButterKnife.unbind(this);
    }


}
