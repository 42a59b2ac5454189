/*
 * Binds the training screen's views and lets the presenter from SessionFactory drive them: it
 * writes time, progress, action names, counts, media and exam text through the view methods here,
 * and each button or back press is turned into a presenter call. The screen is kept on from
 * creation until close(). When the presenter ends the session with RESULT_OK, the day plan is
 * posted as a training check-in and the screen finishes once that request ends, whether it
 * succeeded or not.
 */
package cc.dorrario.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.media.widget.LeanVideoView;
import cc.dorrario.mvp.view.MainScreenView;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.request.PostDayPlan;
import cc.dorrario.net.module.request.PostTrainCheckIn;
import cc.dorrario.net.module.response.GetShareInfo;
import cc.dorrario.training.presenter.TrainPresenter;
import cc.dorrario.training.presenter.impl.SessionFactory;
import cc.dorrario.training.presenter2.TrainingPresenter;
import cc.dorrario.ui.activity.base.BaseActivity;
import cc.dorrario.ui.dialog.FeedbackDialog;
import cc.dorrario.ui.widget.RoundedProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import retrofit2.Response;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hosts one training session. TrainableListActivity starts it with extra_day (int) and, for an
 * exam, extra_exam (ExamInfo); the session reads both from the extras. The presenter comes from
 * SessionFactory and drives the views below; the buttons hand the user's controls back to it.
 */
public class TrainerActivity extends BaseActivity implements MainScreenView, View.OnClickListener {

    /**
     * Built once in onCreate; every control and callback below goes through it.
     */
    private TrainingPresenter presenter;

    private TextView titleView;
    private TextView timeView;
    private TextView totalTimeView;
    private TextView actionView;
    private TextView nextActionView;
    private TextView countView;
    private RoundedProgressBar progressBar;
    private LeanVideoView videoView;
    private SimpleDraweeView previewView;
    private View examView;
    private TextView examTitleView;
    private TextView examDescView;
    private Button pauseButton;
    private Button skipButton;
    private Button backButton;
    /**
     * Source last loaded into the video view, compared in showMedia so the same video is not
     * loaded twice.
     */
    private String videoSource;
    /**
     * Non-null once a check-in request has started; it stops a second request if finishWithResult
     * runs again.
     */
    private Subscription checkIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer);
        // Cleared in close(), so the screen can turn off once the session has ended.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        titleView = (TextView) findViewById(R.id.tv_trainer_title);
        timeView = (TextView) findViewById(R.id.tv_trainer_time);
        totalTimeView = (TextView) findViewById(R.id.tv_trainer_total_time);
        actionView = (TextView) findViewById(R.id.tv_trainer_action);
        nextActionView = (TextView) findViewById(R.id.tv_trainer_next_action);
        countView = (TextView) findViewById(R.id.tv_trainer_count);
        progressBar = (RoundedProgressBar) findViewById(R.id.pb_trainer_progress);
        videoView = (LeanVideoView) findViewById(R.id.vv_trainer_video);
        previewView = (SimpleDraweeView) findViewById(R.id.iv_trainer_preview);
        examView = findViewById(R.id.ll_trainer_exam);
        examTitleView = (TextView) findViewById(R.id.tv_trainer_exam_title);
        examDescView = (TextView) findViewById(R.id.tv_trainer_exam_desc);
        pauseButton = (Button) findViewById(R.id.btn_trainer_pause);
        skipButton = (Button) findViewById(R.id.btn_trainer_skip);
        backButton = (Button) findViewById(R.id.btn_trainer_back);

        videoView.setLoadingView(findViewById(R.id.pb_trainer_loading));
        examView.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        findViewById(R.id.btn_trainer_quit).setOnClickListener(this);

        // Every view and listener is bound before the presenter is built and onReady runs, so its
        // first view callbacks find the fields set.
        presenter = SessionFactory.newPresenter(this, getIntent().getExtras());
        presenter.onReady();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_trainer_pause:
                // isPaused is the presenter's paused state: resume continues, pause pauses.
                if (presenter.isPaused()) {
                    presenter.resume();
                } else {
                    presenter.pause();
                }
                break;
            case R.id.btn_trainer_skip:
                presenter.skipStep();
                break;
            case R.id.btn_trainer_back:
                presenter.onPrevious();
                break;
            case R.id.btn_trainer_quit:
                presenter.abortTraining();
                break;
            case R.id.ll_trainer_exam:
                // The exam round's instructions hold the cues back until the user has read them.
                examView.setVisibility(View.GONE);
                presenter.resume();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the session the same way as the quit button; the presenter closes the screen.
        if (presenter.isSessionDone()) {
            // Once the session is done, back simply closes the screen with whatever result has
            // been set.
            super.onBackPressed();
        } else {
            presenter.abortTraining();
        }
    }

    /**
     * The cast below requires SessionFactory to return a TrainPresenter; any other
     * TrainingPresenter would throw ClassCastException when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Detaching the view unbinds AudioService.
        ((TrainPresenter) presenter).setView(null);
        super.onDestroy();
    }

    @Override
    public void onStateChanged(TrainingPresenter presenter) {
        // The label names what the next tap on the button does: continue while paused, pause while
        // running.
        pauseButton.setText(presenter.isPaused() ? R.string.trainer_continue : R.string.str_pause);
    }

    @Override
    public void close() {
        // Stops the video and drops the keep-screen-on flag set in onCreate.
        videoView.stopPlayback();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void setProgress(int progress, int totalTime) {
        // The bar is rescaled on every call, so a change in the session's total time shows at
        // once.
        progressBar.setMax(totalTime);
        progressBar.setProgress(progress);
    }

    /**
     * A finished or ended session (RESULT_OK) is checked in with the day's logs before the screen closes
     * with its result; a session the server refused closes at once.
     */
    @Override
    public void finishWithResult(int resultCode, Intent data) {
        // The result is set before any request, so the caller gets it even when the check-in sync
        // fails.
        setResult(resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // A check-in is already running or done; the screen finishes when that request ends.
        if (checkIn != null) {
            return;
        }
        // Only these fields of the day plan go into the request.
        DayPlan dayPlan = presenter.getDayPlan();
        PostDayPlan plan = new PostDayPlan();
        plan._id = dayPlan.getIdentify();
        plan.date = dayPlan.getDate();
        plan.feedback = dayPlan.getFeedback();
        plan.startTime = dayPlan.getStartTime();
        plan.warmUp = dayPlan.getWarmUp();
        plan.train = dayPlan.getTrain();
        plan.stretch = dayPlan.getStretch();
        PostTrainCheckIn body = new PostTrainCheckIn();
        body.dayPlan = plan;
        checkIn = ApiClient.getApiService().postTrainCheckIn(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<GetShareInfo>>() {
                    @Override
                    public void onCompleted() {
                        // Success finishes here; if checkResponse throws in onNext, RxJava's
                        // subscriber wrapper calls onError instead, which also finishes.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed sync is only reported; the screen still closes with the
                        // RESULT_OK already set.
                        showToast(R.string.str_sync_failure);
                        finish();
                    }

                    @Override
                    public void onNext(Response<GetShareInfo> response) {
                        ApiException.checkResponse(response);
                    }
                });
    }

    @Override
    public void setCountText(CharSequence text) {
        countView.setText(text);
    }

    @Override
    public void setTotalTime(String time) {
        totalTimeView.setText(time);
    }

    @Override
    public void showExamInfo(String title, CharSequence text) {
        examTitleView.setText(title);
        examDescView.setText(text);
        // Stays shown until tapped; the tap hides it and resumes the presenter.
        examView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setActionNames(String current, String next) {
        actionView.setText(current);
        nextActionView.setText(next);
    }

    /**
     * An image uri shows the preview image over the video. Otherwise the local file is played
     * when it exists and the url streamed when not; the source is only reloaded when it changes.
     */
    @Override
    public void showMedia(String videoUrl, String videoPath, Uri imageUri, boolean autoPlay) {
        // With an image, the video source and playback state are left as they were.
        if (imageUri != null) {
            previewView.setImageURI(imageUri);
            previewView.setVisibility(View.VISIBLE);
            return;
        }
        previewView.setVisibility(View.GONE);
        // Example: when videoPath names a missing file, videoUrl is streamed; a later call with
        // the same url skips setVideoURI and only starts playback if autoPlay is set.
        String source = videoPath != null && new File(videoPath).exists() ? videoPath : videoUrl;
        // A null source leaves the current video loaded.
        if (source != null && !source.equals(videoSource)) {
            videoSource = source;
            videoView.setVideoURI(Uri.parse(source));
        }
        if (autoPlay) {
            videoView.start();
        }
    }

    @Override
    public void setSkipEnabled(boolean enabled) {
        skipButton.setEnabled(enabled);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showFeedbackDialog(int levelCount, int sportsType) {
        FeedbackDialog.create(this, levelCount, sportsType).setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog's which value is passed on unchanged; its meaning comes from
                // FeedbackDialog.
                dialog.dismiss();
                presenter.onFeedback(which);
            }
        }).show();
    }

    @Override
    public void setTimeText(String time) {
        timeView.setText(time);
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
    }

    /**
     * Gives the presenter direct access to the video view, outside showMedia and playVideoFile.
     */
    @Override
    public LeanVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void playVideoFile(String videoPath) {
        previewView.setVisibility(View.GONE);
        // Recording the path makes a later showMedia with the same local file skip the reload.
        videoSource = videoPath;
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    public void setPlanName(String name) {
        titleView.setText(name);
    }

    /**
     * Same signature as Activity.setTitle(int), so any call to it here writes to the layout's
     * title view instead of the window title.
     */
    @Override
    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }
}
