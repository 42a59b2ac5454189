/*
 * Shows one day's training plan (title, duration, calories, intensity and action list) and, on
 * Start, makes sure the needed media is downloaded before opening the trainer. onCreate reads the
 * day, plan type and trainability from the intent, then loadPlan fills actionList and sets the
 * Start listener, directly or after exam info arrives when the plan type is 6. Start checks the
 * network, asks the downloader what is still missing for today and for all plans, and then either
 * opens the trainer or offers a download dialog, showing progress on the button. The busy flag
 * blocks repeated starts during this flow. Once the trainer has been launched, needSync makes the
 * next onResume sync plans and finish with RESULT_OK.
 */
package cc.dorrario.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.training.presenter.impl.SessionFactory;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.download.DownloadManager;
import cc.dorrario.download.DownloadManager.DownloadCallback;
import cc.dorrario.download.DownloadManager.DownloadInfo;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.common.ExamInfo;
import cc.dorrario.net.module.response.PlanData;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.adapter.TrainActionLogAdapter;
import cc.dorrario.ui.dialog.MessageDialog;
import cc.dorrario.utils.Logger;
import cc.dorrario.utils.NetworkUtils;
import cc.dorrario.utils.ActivityNavigator;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class TrainableListActivity extends ToolbarActivity {

    @Bind(R.id.btn_train_start)
    Button mStartButton;
    @Bind(R.id.tv_train_duration)
    TextView durationView;
    @Bind(R.id.tv_train_burn_fat)
    TextView fatView;
    @Bind(R.id.tv_train_intensity)
    TextView intensityView;
    /**
     * Indexed by the plan intensity in showSummary, so intensity must be 0, 1 or 2 or the lookup
     * throws.
     */
    private String[] intensityLabels = new String[]{"低", "中", "高"};


    private boolean canTrain;//当天是否可训练
    /**
     * Day key from the intent, -1 if absent; used to find the day plan and passed on to the
     * trainer as "extra_day".
     */
    private int date;
    /**
     * What the trainer will run. For exams it is warm-up plus exam plus stretch items; otherwise
     * it is the day's or the extra plan's action log. Start is ignored while it is null or empty.
     */
    private List<? extends TrainingItem> actionList;
    /**
     * Created on the first Start and reused; paused in onDestroy.
     */
    private DownloadManager downloader;
    /**
     * Set only in exam mode, and forwarded to the trainer when present.
     */
    private ExamInfo examInfo;
    /**
     * 6 selects exam mode, 5 the extra plan, and any other value regular training; the default is
     * 4.
     */
    private int planType;
    /**
     * Set while a download check or download is running, so repeated Start taps are ignored. It is
     * cleared when everything is already present, when all tasks end, when the download check
     * fails, or when the download dialog is cancelled.
     */
    boolean busy;
    /**
     * Set when the trainer is launched, and consumed by onResume.
     */
    private boolean needSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainable_list);
        ButterKnife.bind(this);
        canTrain = getExtra("extra_can_train", false);
        date = getExtra("extra_date", -1);
        planType = getExtra("extra_plan_type", 4);
        // Without the "extra_can_train" extra this defaults to false, so Start stays disabled.
        mStartButton.setEnabled(canTrain);
        // Placeholder summary until a plan is shown; intensity 0 picks the first label.
        showSummary("", 0, 0, 0);
        loadDay();
    }

    public void showSummary(String name, int duration, float fat, int intensity) {
        // Fills the button's progress background to the full level of 10000, so it looks complete
        // whenever no download is shown.
        setProgressLevel(100, 100);
        Resources resources = getResources();
        setTitle(name);
        // duration is in milliseconds, shown in whole minutes rounded up
        durationView.setText(resources.getString(R.string.str_train_dialog_duration, (int) Math.ceil(duration / 60000.0)));
        // Calories are truncated, not rounded; for example 12.9 shows as 12.
        fatView.setText(resources.getString(R.string.str_train_dialog_burn_fat, (int) fat));
        intensityView.setText(resources.getString(R.string.str_train_dialog_intensity, intensityLabels[intensity]));
    }

    public void showPlan(DayPlan plan) {
        int intensity = plan.getIntensity();
        // For a finished plan, the name and target time come from its extra plan, while intensity
        // and calorie target always come from the day plan itself.
        DayPlan shownPlan = plan.isFinish() ? plan.getExtraPlan() : plan;
        showSummary(shownPlan.getName(), shownPlan.getTargetTime(), plan.getTargetCalorie(), intensity);
    }

    public void showDownloadProgress(long completedCount, long taskCount) {
        setProgressLevel(completedCount, taskCount);
        // The percentage is truncated: 3 of 7 gives 42.857, shown as 42.
        mStartButton.setText(getString(R.string.str_download_percentage, (int) (completedCount / (double) taskCount * 100.)));
    }

    /**
     * Maps the completed ratio onto the drawable level range 0 to 10000; for example 1 of 4 gives
     * 2500. getCurrent picks the state-specific drawable. A layer list is clipped only through its
     * android.R.id.progress layer, and other drawables are left unchanged.
     */
    public void setProgressLevel(long completedCount, long taskCount) {
        Drawable background = mStartButton.getBackground();
        double level = completedCount / (double) taskCount;
        if (background != null) {
            background = background.getCurrent();
            if (background instanceof ClipDrawable) {
                background.setLevel((int) (level * 10000));
            } else if (background instanceof LayerDrawable) {
                background = ((LayerDrawable) background).findDrawableByLayerId(android.R.id.progress);
                if (background != null && background instanceof ClipDrawable) {
                    background.setLevel((int) (level * 10000));
                }
            }
        }
    }

    private void loadPlan(final DayPlan dayPlan) {
        // With no plan for the date, no click listener is set, so Start does nothing.
        if (dayPlan != null) {
            setTitle(dayPlan.getName());
            if (planType == 6) {
                // The mode set here is read by startTraining to choose the download source, so it
                // must be set before Start can act.
                SessionFactory.setType(SessionFactory.PracticeModeType.EXAM);
                showProgressDialog(R.string.str_sync_data, false, null);

                PlanRepository.getInstance().getExamInfo(dayPlan.getIdentify())
                        .subscribe(new Subscriber<ExamInfo>() {

                            @Override
                            public void onCompleted() {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgressDialog();
                                showToast(ApiException.messageOf(e));
                                // Only error code 2052 closes the screen. For other errors it
                                // stays open without a Start listener.
                                if (ApiException.codeOf(e) == 2052) {
                                    finish();
                                }
                            }

                            @Override
                            public void onNext(ExamInfo examInfo) {
                                onExamLoaded(examInfo);
                            }

                            public void onExamLoaded(ExamInfo examInfo) {
                                // The trainer list wraps the exam items with the day's warm-up and
                                // stretch, but the visible list shows only the exam items.
                                ArrayList<TrainingItem> list = new ArrayList<>(dayPlan.getWarmUp());
                                list.addAll(examInfo.getExam());
                                list.addAll(dayPlan.getStretch());
                                showPlan(dayPlan);
                                showActionList(examInfo.getExam());
                                TrainableListActivity.this.examInfo = examInfo;
                                TrainableListActivity.this.actionList = list;
                                // The listener is attached only after the exam info arrives, so
                                // Start is inert until then.
                                TrainableListActivity.this.mStartButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        MobclickAgent.onEvent(TrainableListActivity.this, "startPractice");
                                        if (actionList != null && actionList.size() > 0 && !busy) {
                                            startTraining();
                                        }
                                    }
                                });
                            }
                        });
            } else {
                if (planType == 5) {
                    SessionFactory.setType(SessionFactory.PracticeModeType.EXTRA);
                    // Extra mode trains and lists the extra plan's action log, while the summary
                    // still comes from showPlan on the day plan.
                    actionList = dayPlan.getExtraPlan().getActionLog();
                    showActionList(actionList);
                } else {
                    SessionFactory.setType(SessionFactory.PracticeModeType.TRAINING);
                    actionList = dayPlan.getActionLog();
                    showActionList(actionList);
                }
                mStartButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(TrainableListActivity.this, "startPractice");
                        if (actionList != null && actionList.size() > 0 && !busy) {
                            startTraining();
                        }
                    }
                });
                showPlan(dayPlan);
            }
        }
    }

    /**
     * Hides items whose action type is 1 and whose group is 0. The filtering works on a copy, so
     * actionList keeps every item for the trainer. A new layout manager and adapter are installed
     * on each call.
     */
    public <T extends TrainingItem> void showActionList(List<T> list) {
        List<T> buffer = new ArrayList<>(list);
        for (Iterator<T> it = buffer.iterator(); it.hasNext(); ) {
            T item = it.next();
            if (item.getAction().getType() == 1 && item.getGroup() == 0) {
                it.remove();
            }
        }
        RecyclerView listView = (RecyclerView) findViewById(R.id.rv_train_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new TrainActionLogAdapter<>(buffer));
    }


    @Override
    protected boolean interceptHomeClick() {
        // Logs the analytics event before the base class decides how to handle the home click.
        MobclickAgent.onEvent(this, "exitPracticeDialog");
        return super.interceptHomeClick();
    }

    public void openTrainer() {
        // Skipped once the activity is reported finished, because this is also reached from
        // asynchronous download callbacks.
        if (!ActivityNavigator.isActivityFinished(this)) {
            Intent intent = new Intent(this, TrainerActivity.class);
            intent.setPackage(getPackageName());
            intent.putExtra("extra_day", date);
            if (examInfo != null) {
                intent.putExtra("extra_exam", examInfo);
            }
            startActivity(intent);
            // Makes the next onResume, typically on return from the trainer, sync plans and close
            // this screen.
            needSync = true;
        }
    }

    private void loadDay() {
        loadPlan(PlanRepository.getInstance().findDayPlan(date));
    }

    /**
     * busy is set only after the network check passes, so an offline tap leaves Start usable.
     */
    private void startTraining() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast("请检查网络");
            return;
        } else {
            busy = true;
        }

        if (downloader == null) {
            downloader = new DownloadManager(getApplicationContext());
        }
        // Receives pairs of today's and all plans' download state on the main thread. It opens the
        // trainer directly only when today's tasks are all completed and the finished bytes equal
        // the total bytes. Otherwise it shows the download dialog and leaves busy set.
        Subscriber<Pair<DownloadInfo, DownloadInfo>> subscriber = new Subscriber<Pair<DownloadInfo, DownloadInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // As after failed downloads: Start can be pressed again and offers a retry.
                busy = false;
                // Shows the retry label so the next Start tap repeats the whole check.
                mStartButton.setText(R.string.str_download_again);
            }

            @Override
            public void onNext(Pair<DownloadInfo, DownloadInfo> item) {

                handlePair(item);
            }

            public void handlePair(Pair<DownloadInfo, DownloadInfo> item) {
                DownloadInfo todayInfo = item.first;
                if (todayInfo.completed == todayInfo.totalTask) {
                    if (todayInfo.totalBytes == todayInfo.finishedBytes) {
                        busy = false;
                        openTrainer();
                        return;
                    }
                }
                confirmDownload(item.first, item.second);
            }
        };
        // Exam mode asks the downloader for the day plan's actions, while other modes build the
        // list from actionList. Both pair each emitted today state with each emitted all-plans
        // state through the nested flatMap.
        if (SessionFactory.getType() == SessionFactory.PracticeModeType.EXAM) {
            downloader
                    .loadDayPlanActions()
                    .flatMap(new Func1<DownloadInfo, Observable<Pair<DownloadInfo, DownloadInfo>>>() {
                        @Override
                        public Observable<Pair<DownloadInfo, DownloadInfo>> call(final DownloadInfo todayInfo) {
                            return downloader.loadAllActions().flatMap(new Func1<DownloadInfo, Observable<Pair<DownloadInfo, DownloadInfo>>>() {
                                @Override
                                public Observable<Pair<DownloadInfo, DownloadInfo>> call(DownloadInfo allInfo) {
                                    return Observable.just(new Pair<>(todayInfo, allInfo));
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            downloader
                    .prepareDownloadList(actionList)
                    .flatMap(new Func1<DownloadInfo, Observable<Pair<DownloadInfo, DownloadInfo>>>() {
                        @Override
                        public Observable<Pair<DownloadInfo, DownloadInfo>> call(final DownloadInfo todayInfo) {
                            return downloader.loadAllActions().flatMap(new Func1<DownloadInfo, Observable<Pair<DownloadInfo, DownloadInfo>>>() {
                                @Override
                                public Observable<Pair<DownloadInfo, DownloadInfo>> call(DownloadInfo allInfo) {
                                    return Observable.just(new Pair<>(todayInfo, allInfo));
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    private void startDownload(final DownloadInfo info) {
        // Called as tasks finish. When completed reaches totalTask, it resets the button and opens
        // the trainer. When completed plus errors reach it, for example 3 done and 2 failed of 5,
        // it offers a retry instead. In both cases the callback is detached so later notifications
        // do nothing.
        info.callback = new DownloadCallback() {

            @Override
            public void onFinished(DownloadInfo downloadInfo) {
                showDownloadProgress(downloadInfo.completed, downloadInfo.totalTask);
                if (downloadInfo.completed == downloadInfo.totalTask) {
                    busy = false;
                    mStartButton.setText(R.string.str_start_train);
                    downloadInfo.callback = null;
                    openTrainer();
                } else if (downloadInfo.completed + downloadInfo.error == downloadInfo.totalTask) {
                    busy = false;
                    mStartButton.setText(R.string.str_download_again);
                    downloadInfo.callback = null;
                }
                // Logged on every notification, including intermediate ones.
                Logger.logDebug("TrainableListActivity", downloadInfo.toString());
            }
        };
        downloader.startDownload(info);

    }

    /**
     * Both sizes are the remaining bytes, totalBytes minus finishedBytes, in short human-readable
     * form. The positive button downloads only today's set and the negative button downloads
     * everything. Only cancelling the dialog clears busy; after a button press, busy stays set
     * until the download callback clears it.
     */
    private void confirmDownload(final DownloadInfo todayInfo, final DownloadInfo allInfo) {
        String todaySize = Formatter.formatShortFileSize(this, todayInfo.totalBytes - todayInfo.finishedBytes);
        String allSize = Formatter.formatShortFileSize(this, allInfo.totalBytes - allInfo.finishedBytes);
        MessageDialog dialog = new MessageDialog(this, R.style.CustomDialogTheme);
        dialog.setTitle(R.string.str_download_prompt);
        dialog.setMessage(getString(R.string.str_download_info, todaySize, allSize), true);
        dialog.setPositiveButton(R.string.str_download_only_today, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MobclickAgent.onEvent(TrainableListActivity.this, "downloadToday");
                busy = true;
                startDownload(todayInfo);
            }
        });
        dialog.setNegativeButton(R.string.str_download_for_all, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MobclickAgent.onEvent(TrainableListActivity.this, "downloadAll");
                busy = true;
                startDownload(allInfo);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                busy = false;
            }
        });
        dialog.show();
    }

    /**
     * Finishes with RESULT_OK whether the sync succeeds or fails, and only a failure shows a
     * toast. The emitted plan data is ignored.
     */
    private void syncPlan() {
        showLoadingDialog(R.string.str_sync_data);

        Subscriber<PlanData> subscriber = new Subscriber<PlanData>() {
            @Override
            public void onCompleted() {
                dismissProgressDialog();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                showToast(R.string.str_sync_failure);
                dismissProgressDialog();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onNext(PlanData planData) {
                handlePlanData(planData);
            }

            public void handlePlanData(PlanData planData) {

            }
        };

        PlanRepository.getInstance()
                .syncPlans()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared right after the sync starts, so each trainer launch triggers one
        // sync.
        if (needSync) {
            syncPlan();
            needSync = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the bound view fields; the downloader is paused only if a Start ever
        // created it.
        ButterKnife.unbind(this);
        if (downloader != null)
            downloader.pauseAll();
    }
}
