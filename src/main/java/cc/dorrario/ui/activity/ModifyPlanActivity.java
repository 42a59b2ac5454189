/*
 * Lets the user adjust a plan. onCreate fetches a list of plan entries and builds a section into
 * contentLayout for each one, with a minus/plus row per option, and the modify button posts every
 * option value back. Option values are edited in place inside planInfos, which is the state shared
 * by the row listeners and the modify button. The entry named "opt" is not drawn; its canResetPlan
 * flag only decides whether the reset button appears. The reset button asks for confirmation and
 * then opens MainGuideActivity in modify mode.
 */
package cc.dorrario.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetModifyInfo;
import cc.dorrario.net.module.response.Status;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPlanActivity extends ToolbarActivity {

    /**
     * Filled from the fetch response; the row buttons change option values inside it, and the
     * modify button reads them back.
     */
    private List<GetModifyInfo> planInfos;
    /**
     * Flat value list sent by the modify button, rebuilt on every press.
     */
    private List<Integer> selectedValues;
    @Bind(R.id.modify_plan_content_layout)
    LinearLayout contentLayout;
    @Bind(R.id.modify_plan_button)
    Button modifyButton;
    @Bind(R.id.first_practice_layout)
    View firstPracticeView;
    /**
     * practiceTypeTitle, firstPracticeView, dividerLine and shortDividerLine act as layout
     * templates: their LayoutParams are copied onto the views built at runtime.
     */
    @Bind(R.id.practice_type_title)
    TextView practiceTypeTitle;
    @Bind(R.id.divider_line)
    View dividerLine;
    @Bind(R.id.divider_line_short)
    View shortDividerLine;
    @Bind(R.id.reset_plan_button)
    TextView resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_plan);
        ButterKnife.bind(this);
        // Reset stays hidden unless the response's canResetPlan flag is nonzero. Modify stays
        // disabled until a successful response has filled planInfos.
        resetButton.setVisibility(View.GONE);
        modifyButton.setEnabled(false);
        selectedValues = new ArrayList<>();
        // The request runs on the io scheduler and the result arrives on the main thread, where
        // the views are built.
        ApiClient.getApiService().getModifyInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<GetModifyInfo>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only become a toast: nothing is built and modify stays disabled.
                        showToast(ApiException.messageOf(e));
                    }

                    @Override
                    public void onNext(Response<List<GetModifyInfo>> listResponse) {
                        handleModifyInfo(listResponse);
                    }

                    void handleModifyInfo(Response<List<GetModifyInfo>> response) {
                        if (response.isSuccess()) {
                            modifyButton.setEnabled(true);
                            planInfos = response.body();
                            if (planInfos != null && planInfos.size() > 0) {

                                for (int j = 0; j < planInfos.size(); j++) {
                                    final GetModifyInfo info = planInfos.get(j);
                                    // The "opt" entry holds flags, not a section. Only
                                    // canResetPlan is looked at: for example, value 0 hides reset
                                    // and 1 shows it.
                                    if (info.name.equals("opt")) {
                                        if (info.options == null || info.options.size() <= 0) {
                                            continue;
                                        }
                                        List<GetModifyInfo.OptionsEntity> options = info.options;
                                        if (options != null && options.size() > 0) {
                                            for (GetModifyInfo.OptionsEntity entity : options) {
                                                if (entity.name.equals("canResetPlan")) {
                                                    resetButton.setVisibility(entity.value == 0 ? View.GONE : View.VISIBLE);
                                                }
                                            }
                                        }
                                    } else {
                                        // A divider copied from dividerLine's params separates
                                        // sections. j counts every entry, "opt" included, so if
                                        // entry 0 is "opt", the section at index 1 still gets a
                                        // divider above it.
                                        if (j != 0) {
                                            View view = new View(ModifyPlanActivity.this);
                                            view.setLayoutParams(dividerLine.getLayoutParams());
                                            view.setBackgroundColor(getResources().getColor(R.color.cl_divider_grey));
                                            contentLayout.addView(view);
                                        }
                                        // Section title: the entry name, centred, at size 18 in
                                        // sp, which is the unit setTextSize(float) uses.
                                        TextView textView = new TextView(ModifyPlanActivity.this);
                                        textView.setLayoutParams(practiceTypeTitle.getLayoutParams());
                                        textView.setText(info.name);
                                        textView.setGravity(Gravity.CENTER);
                                        textView.setTextSize(18);
                                        textView.setTextColor(getResources().getColor(R.color.cl_black));
                                        contentLayout.addView(textView);
                                        // Under each title comes a divider with dividerLine's
                                        // params; the rows below are separated by copies of
                                        // shortDividerLine's params instead.
                                        View view = new View(ModifyPlanActivity.this);
                                        view.setLayoutParams(dividerLine.getLayoutParams());
                                        view.setBackgroundColor(getResources().getColor(R.color.cl_divider_grey));
                                        contentLayout.addView(view);
                                        if (info.options != null && info.options.size() > 0) {
                                            final List<GetModifyInfo.OptionsEntity> options = info.options;
                                            for (int i = 0; i < options.size(); i++) {
                                                if (i != 0) {
                                                    view = new View(ModifyPlanActivity.this);
                                                    view.setLayoutParams(shortDividerLine.getLayoutParams());
                                                    view.setBackgroundColor(getResources().getColor(R.color.cl_divider_grey));
                                                    contentLayout.addView(view);
                                                }
                                                // Each row's listener captures its own option and
                                                // text views, so a press changes and redraws only
                                                // that option.
                                                final GetModifyInfo.OptionsEntity option = options.get(i);
                                                // Inflated with no parent; its params come from
                                                // firstPracticeView just before it is added.
                                                view = View.inflate(ModifyPlanActivity.this, R.layout.modify_plan_type_item_item, null);
                                                TextView modifyBody = view.findViewById(R.id.modify_body);
                                                final TextView intensityChange = view.findViewById(R.id.practice_body_intensity);
                                                final TextView intensityDescribe = view.findViewById(R.id.intensity_change_describe);
                                                ImageView reduceImage = view.findViewById(R.id.reduce_intensity_image);
                                                ImageView addImage = view.findViewById(R.id.add_intensity_image);
                                                View.OnClickListener listener = new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // value is the index into values and descriptions.
                                                        // Minus stops at 0 and plus stops at values.size() -
                                                        // 1; for example, with three values, plus at 2
                                                        // leaves it at 2. descriptions therefore needs an
                                                        // entry for every index that can be reached.
                                                        switch (v.getId()) {
                                                            case R.id.reduce_intensity_image:
                                                                option.value--;
                                                                option.value = option.value < 0 ? 0 : option.value;
                                                                intensityChange.setText(option.descriptions.get(option.value).title);
                                                                intensityDescribe.setText(option.descriptions.get(option.value).detail);
                                                                break;
                                                            case R.id.add_intensity_image:
                                                                option.value++;
                                                                option.value = option.value > (option.values.size() - 1) ? (option.values.size() - 1) : option.value;
                                                                intensityChange.setText(option.descriptions.get(option.value).title);
                                                                intensityDescribe.setText(option.descriptions.get(option.value).detail);
                                                                break;
                                                        }
                                                    }
                                                };
                                                reduceImage.setOnClickListener(listener);
                                                addImage.setOnClickListener(listener);
                                                modifyBody.setText(option.name);
                                                // The first display uses the value sent by the
                                                // server as the index.
                                                intensityChange.setText(option.descriptions.get(option.value).title);
                                                intensityDescribe.setText(option.descriptions.get(option.value).detail);
                                                view.setLayoutParams(firstPracticeView.getLayoutParams());
                                                contentLayout.addView(view);
                                            }
                                        }
                                    }
                                }
                                // Only once a non-empty list has been built, the XML title and
                                // first-row templates are hidden; the divider templates are left
                                // as they are.
                                practiceTypeTitle.setVisibility(View.GONE);
                                firstPracticeView.setVisibility(View.GONE);
                            }
                        } else {
                            ApiException.checkResponse(response);
                        }
                    }
                });


        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first, so repeated presses do not stack values from earlier presses.
                selectedValues.clear();
                // The values of every entry, the "opt" flags included, are flattened in list
                // order. The request carries values only, so this order is what ties each value to
                // its option. An entry without options, which the list above skips, adds none.
                for (GetModifyInfo info : planInfos) {
                    if (info.options == null) {
                        continue;
                    }
                    for (GetModifyInfo.OptionsEntity entity : info.options) {
                        selectedValues.add(entity.value);
                    }
                }
                // On success the activity toasts and closes. On an error it stays open showing the
                // message, so the user can press again.
                ApiClient.getApiService().updateModifyInfo(selectedValues)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<Status>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                showToast(ApiException.messageOf(e));
                            }

                            @Override
                            public void onNext(Response<Status> statusResponse) {
                                handleStatus(statusResponse);
                            }

                            void handleStatus(Response<Status> response) {
                                if (response.isSuccess()) {
                                    showToast("修改成功");
                                    finish();
                                } else {
                                    ApiException.checkResponse(response);
                                }
                            }
                        });
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation before restarting the guide; touching outside does not close it,
                // only the two buttons do.
                final MessageDialog dialog = new MessageDialog(ModifyPlanActivity.this, R.style.CustomDialogTheme);
                dialog.setTitle(getString(R.string.dialog_title_modify_plan_notice));
                dialog.setMessage(Html.fromHtml(getString(R.string.str_modify_plan_notice)), false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The extra puts MainGuideActivity into modify mode, which starts at
                        // SHAPE_STATE. This activity is not finished and stays beneath the guide.
                        Intent intent = new Intent(ModifyPlanActivity.this, MainGuideActivity.class);
                        intent.putExtra("extra_modify_plan", true);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(R.string.dialog_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView title) {
        // The base class sets up the toolbar first; only the title text is set here.
        super.onToolbarReady(toolbar, title);
        title.setText(R.string.modify_plan);
    }
}
