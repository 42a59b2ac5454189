/*
 * Runs a timed training session for a MainScreenView. The view's Activity binds an audio service,
 * onReady() builds an audio controller and a session model through SessionFactory, and
 * advanceStep(), skipNext() and restartStep() move through the model's items. The state lives in
 * the upper bits of stateFlags, which addFlag() replaces while clearing a separate paused flag and
 * notifying listeners. A background RxJava thread sends elapsed milliseconds once per second to
 * onTick() on the main thread, and waits on timerLock while paused or preparing. finishTraining()
 * and abortTraining() stop that timer, set COMPLETED, and either end at once or show a feedback
 * dialog whose answer later completes the session.
 */
package cc.dorrario.training.presenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import cc.dorrario.R;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.base.StoragePaths;
import cc.dorrario.db.entity.Action;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.media.audio.AudioBinder;
import cc.dorrario.media.service.AudioService;
import cc.dorrario.training.presenter2.TrainingAudioController;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.training.presenter2.TrainingPresenter;
import cc.dorrario.training.presenter2.TrainingPresenter.TrainingPresenterListener;
import cc.dorrario.training.presenter2.TrainingProgress;
import cc.dorrario.training.presenter.impl.SessionFactory;
import cc.dorrario.auth.presenter.BasePresenter;
import cc.dorrario.mvp.view.BaseView;
import cc.dorrario.mvp.view.MainScreenView;
import cc.dorrario.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TrainPresenter extends BasePresenter<MainScreenView> implements android.content.ServiceConnection, TrainingPresenter {
    // State flags kept in the upper bits of stateFlags.
    private static final int PAUSE = 0x10000;
    /**
     * addFlag() clears every bit above 0xFFFF before setting the new one, so PAUSE, RESTING,
     * PREPARING and COMPLETED are never set together, while the low 16 bits are kept.
     */
    private static final int RESTING = 0x80000;
    private static final int PREPARING = 0x100000;
    private static final int COMPLETED = 0x200000;

    /**
     * Created by onReady() through SessionFactory when still null; most methods read it with no
     * null check, so onReady() or setModel() has to run first.
     */
    protected TrainingProgress model;
    /**
     * True while the feedback dialog is up; onSessionComplete() does nothing until onFeedback() or
     * an EXAM/EXTRA finish clears it.
     */
    protected boolean feedbackShowing;
    /**
     * Set when onReady() runs before the audio binder exists, so that onServiceConnected() can
     * replay onReady() once.
     */
    private boolean pendingStart;
    private AudioBinder audioBinder;
    /**
     * Model index stored by pause(); -1 means nothing is stored, and the step methods restore a
     * stored index before they move.
     */
    private int savedPosition = -1;
    protected Bundle bundle;
    /**
     * Kept apart from stateFlags: pause() sets it without changing the state bits, and every
     * addFlag() clears it.
     */
    private volatile boolean paused;
    /**
     * Volatile because the timer thread reads it through isPreparing() while the main thread
     * changes it.
     */
    private volatile int stateFlags = 0;
    private List<TrainingPresenterListener> listeners;
    protected TrainingAudioController audioController;
    private boolean finishPending;
    private Resources resources;
    /**
     * Starts true in the constructor; this class only exposes it through isGroupPending() and
     * setGroupPending().
     */
    private boolean groupPending;
    /**
     * Set by the step moves and cleared by the timer thread, which then reloads its count from the
     * model's progress time.
     */
    private boolean timeResetPending;

    /**
     * setView() first unbinds the audio service and removes the old view as a listener, so
     * afterwards only the new view is bound and listening.
     */
    public void attachView(BaseView view) {
        this.setView((MainScreenView) view);
        // The new view listens and binds the audio service, as the constructor does for the first.
        addListener((TrainingPresenterListener) view);
        bindAudioService();
    }

    /**
     * The service is bound here, so onServiceConnected() may come before or after onReady();
     * pendingStart and the null check on audioController handle both orders.
     */
    public TrainPresenter(MainScreenView screenView, Bundle bundle) {
        super(screenView);
        this.bundle = bundle;

        addListener(screenView);
        resources = screenView.getResources();
        bindAudioService();
        groupPending = true;
    }

    /**
     * Monitor the timer thread waits on while paused or preparing; startTimer() notifies it to
     * wake that thread.
     */
    final Object timerLock = new Object();
    /**
     * Non-null while a timer stream is live; startTimer() then only wakes it, and the subscriber
     * sets it back to null on completion or error.
     */
    Subscription timerSubscription;

    /**
     * Binds only when the view is an Activity, with this presenter as the connection, so the
     * binder arrives in onServiceConnected().
     */
    private void bindAudioService() {
        if (view instanceof Activity) {
            Activity activity = (Activity) view;
            Intent intent = new Intent(activity, AudioService.class);
            intent.setPackage(activity.getPackageName());
            activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Runs from setView() before the view changes, so it unbinds from the old Activity and drops
     * the binder and controller with it; onReady() creates a new controller later.
     */
    private void unbindAudioService() {
        if (view instanceof Activity) {
            Activity activity = (Activity) view;
            activity.unbindService(this);

            // No controller exists before onReady() has run.
            if (audioController != null) {
                audioController.unbind();
            }
            audioBinder = null;
            audioController = null;
        }
    }

    /**
     * Unbinding and listener removal come before super.setView() because both use this.view, which
     * must still be the old view.
     */
    public void setView(MainScreenView trainerView) {
        unbindAudioService();
        removeListener(this.view);
        super.setView(trainerView);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        audioBinder = (AudioBinder) service;
        // The controller exists here only when onReady() ran first; otherwise onReady() binds it
        // when it creates it.
        if (audioController != null) {
            audioController.bind(audioBinder);
        }

        // onReady() defers itself while no binder exists. The connection replays it here, once.
        if (pendingStart) {
            onReady();
            pendingStart = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audioController.unbind();
    }

    @Override
    public void refreshState(boolean prepare) {
        updateView();
        if (prepare) {
            streamVideo();
        }
    }

    @Override
    public void onItemFinished() {
        advanceStep();
    }

    /**
     * Writes totals, progress and action names, then picks one title by priority: paused, then
     * PAUSE or PREPARING (plan name), then RESTING (break counter), then COMPLETED. For example,
     * when resting and paused the pause title wins, and the break text is not refreshed.
     */
    public void updateView() {
        TrainingItem currentItem = model.getCurrentItem();
        TrainingItem nextItem = model.getNextItem();

        Context context = view.getContext();
        int totalTime = model.getTotalTime();
        int progress = model.getProgressTimeForDisplay();
        // During a rest the rest label stands in for the action name.
        String current = isResting() ? context.getString(R.string.rest_time) :
                currentItem.getAction().getName();
        // The next-action line is empty on the last item.
        String next = nextItem != null ?
                resources.getString(R.string.str_next_action, nextItem.getAction().getName()) : "";
        CharSequence count = getCountText();

        view.setTotalTime(formatTime(totalTime));
        view.setProgress(progress, totalTime);
        view.setActionNames(current, next);

        Action currentAction = model.getCurrentAction();
        if (nextItem != null && isResting()) {
            nextItem.getAction();
        }

        // The count text is written only with no state bit set or in PREPARING or PAUSE; in
        // RESTING the break text below replaces it, and after COMPLETED the last text stays.
        if (stateFlags == 0 || isPreparing() || isPauseRequested()) {
            view.setCountText(count);
        }

        if (isPaused()) {
            view.setTitle(R.string.str_pause);
        } else if (isPauseRequested() || isPreparing()) {
            DayPlan dayPlan = model.getDayPlan();

            view.setPlanName(dayPlan.getName());
        } else if (isResting()) {
            view.setTitle(R.string.str_rest);

            CharSequence text = getBreakText();
            view.setCountText(text);
        } else if (isSessionDone()) {
            view.setTitle(R.string.str_already_completed);
        }
    }

    /**
     * Builds the local path from the media directory and the file name of the loop video, and
     * passes it with the remote URL; nothing plays without a media directory or during a rest.
     */
    public void playVideo(boolean auto) {
        Action currentAction = model.getCurrentAction();
        if (StoragePaths.getMediaDir() != null) {
            if (!isResting()) {
                String videoName = FileUtils.getFileName(currentAction.getLoopVideo());
                File videoFile = new File(StoragePaths.getMediaDir(), videoName);
                view.showMedia(currentAction.getVideoUrl(), videoFile.getAbsolutePath(), null, auto);
            }
        }
    }

    /**
     * Unlike playVideo(), passes only the remote URL and no local path, and never auto-plays.
     */
    public void streamVideo() {
        Action currentAction = model.getCurrentAction();
        if (StoragePaths.getMediaDir() != null) {
            if (!isResting()) {
                String videoName = FileUtils.getFileName(currentAction.getLoopVideo());
                File videoFile = new File(StoragePaths.getMediaDir(), videoName);

                view.showMedia(currentAction.getVideoUrl(), null, null, false);
            }
        }
    }

    /**
     * During a rest, startRest() calls this to preview the next action's image; it does nothing on
     * the last item or when that item has no action.
     */
    public void showNextImage() {
        if (model.getNextItem() != null && model.getNextItem().getAction() != null) {
            Action action = model.getNextItem().getAction();
            view.showMedia("", "", Uri.parse(action.getImageUrl()), false);
        }
    }

    public boolean isSkipAllowed() {
        return model.hasNext();
    }

    public boolean isBackAllowed() {
        return model.hasPrevious();
    }

    @Override
    public int getTotalTimeForDisplay() {
        return model.getTotalTimeForDisplay();
    }

    @Override
    public boolean isOverHalfDone() {
        return model.isOverHalfDone();
    }

    @Override
    public int getElapsedTime() {
        return model.getElapsedTime();
    }

    @Override
    public DayPlan getDayPlan() {
        return model.getDayPlan();
    }

    /**
     * time is the timer's elapsed milliseconds. In a rest each tick adds one to the item's break
     * time until it reaches the target: with a target of 30 from 0, ticks 1 to 30 count up and
     * tick 31 calls advanceStep(), which moves on because the state is still RESTING.
     */
    private void onTick(int time) {
        String text = formatTime(time);
        view.setTimeText(text);

        if (isResting()) {
            TrainingItem currentItem = model.getCurrentItem();
            int breakTime = currentItem.getBreakTime();
            int targetBreakTime = currentItem.getTargetBreakTime();

            if (breakTime < targetBreakTime) {
                breakTime++;

                currentItem.setBreakTime(breakTime);
                model.saveItem(currentItem);

                CharSequence charSequence = getBreakText();
                view.setCountText(charSequence);

                int totalTime = model.getTotalTime();
                int progress = model.getProgressTimeForDisplay();

                view.setProgress(progress, totalTime);
            } else {
                advanceStep();
            }
        }
    }

    /**
     * Replaces the state bits and keeps the low 16: with stateFlags 0x80005 (RESTING plus low
     * bits), addFlag(PAUSE) masks to 0x5 and gives 0x10005. Listeners are notified while this
     * object is locked.
     */
    private void addFlag(int flag) {
        synchronized (this) {
            paused = false;
            stateFlags &= 0xFFFF;
            stateFlags |= flag;

            notifyListeners();
        }
    }

    @Override
    public boolean isGroupPending() {
        return groupPending;
    }

    @Override
    public void setGroupPending(boolean groupPending) {
        this.groupPending = groupPending;
    }

    public TrainingItem getPreviousItem() {
        return model.getPreviousItem();
    }

    @Override
    public TrainingItem getCurrentItem() {
        return model.getCurrentItem();
    }

    public TrainingItem getNextItem() {
        return model.getNextItem();
    }

    @Override
    public TrainingProgress getProgress() {
        return model;
    }

    public void setModel(TrainingProgress model) {
        this.model = model;
    }

    public void setAudioController(TrainingAudioController audioController) {
        this.audioController = audioController;
    }

    /**
     * Accepts every phase; subclasses may refuse some.
     */
    @Override
    public boolean canPlay(int phase) {
        return true;
    }

    /**
     * Stores the rating on the model and completes; feedbackShowing must be cleared first, because
     * onSessionComplete() does nothing while it is true.
     */
    @Override
    public void onFeedback(int rpe) {
        model.setFeedback(rpe);

        feedbackShowing = false;

        onSessionComplete();
    }

    /**
     * Only the paused flag changes, not the state bits, so the timer thread goes back to waiting
     * and resume() can tell a rest from an item.
     */
    @Override
    public void pause() {
        paused = true;
        // The players pause and keep their queue, so resume() can go on with the cue or restart the count.
        audioController.pause();

        // Saved so that resume() and the step methods return to this index.
        savedPosition = model.getIndex();
        notifyListeners();
        updateView();

        view.getVideoView().dismissLoading();
    }

    @Override
    public Bundle getExtras() {
        return bundle;
    }

    /**
     * RESTING clears PREPARING and paused, so the woken or new timer counts the break through
     * onTick().
     */
    public void startRest() {
        addFlag(RESTING);

        startTimer();

        updateView();
        showNextImage();
        audioController.startRest();
    }

    /**
     * Hands only the local file path to the view; it does nothing without a media directory or
     * during a rest.
     */
    @Override
    public void showVideoFile(boolean auto) {
        Action currentAction = model.getCurrentAction();
        if (StoragePaths.getMediaDir() != null) {
            if (!isResting()) {
                String videoName = FileUtils.getFileName(currentAction.getLoopVideo());
                File videoFile = new File(StoragePaths.getMediaDir(), videoName);

                view.playVideoFile(videoFile.getAbsolutePath());
            }
        }
    }

    /**
     * May run twice, once from the Activity and once replayed by onServiceConnected(); the null
     * checks create the controller and model only once, while the step preparation and navigation
     * run again. The first-launch preference defaults to true and is written false only after the
     * welcome cue plays.
     */
    @Override
    public void onReady() {
        boolean firstLaunch = AuthPreferences.getInstance().getBoolean(AuthPreferences.keyFirstLaunchTrainer, true);
        if (audioController == null) {
            setAudioController(SessionFactory.newController(this));
            if (audioBinder != null) {
                audioController.bind(audioBinder);
            }
        }

        if (model == null) {
            setModel(SessionFactory.loadSession(this));
        }

        prepareStep(true);

        // Start is deferred until the audio service is connected.
        if (audioBinder == null) {
            pendingStart = true;
        } else {
            pendingStart = false;
            audioController.playWelcome(firstLaunch);
            AuthPreferences.getInstance().putBoolean(AuthPreferences.keyFirstLaunchTrainer, false);
        }

        if (model.isNotStarted()) {
            DayPlan dayPlan = model.getDayPlan();
            dayPlan.setStartTime(new Date());

            model.savePlan(dayPlan);
        }

        TrainingItem current = getCurrentItem();
        updateNavigation(current);
    }

    /**
     * PREPARING stops the timer thread from ticking until another state, such as the PAUSE set by
     * onItemStart(), replaces it.
     */
    public void prepareStep(boolean auto) {
        // The progress time is written only before any state has been set, which is the first
        // prepare.
        if (stateFlags == 0) {
            String time = formatTime(model.getProgressTime());
            view.setTimeText(time);
        }

        addFlag(PREPARING);
        updateView();

        playVideo(auto);
    }

    /**
     * Skipping is ignored on the last item.
     */
    @Override
    public void skipStep() {
        if (isSkipAllowed()) {
            skipNext();
        }
    }

    /**
     * Back goes through restartStep(), which resets the current item and moves to the previous
     * one.
     */
    @Override
    public void onPrevious() {
        if (isBackAllowed()) {
            restartStep();
        }
    }

    @Override
    public void resume() {
        // A rest keeps its progress in the item's break time, so only the timer is woken;
        // otherwise the index stored by pause() is restored and audio resumes, told whether the
        // PAUSE state is set.
        if (isResting()) {
            startTimer();
        } else {
            model.setIndex(savedPosition);
            audioController.resume(isPauseRequested());
            savedPosition = -1;
            playVideo(true);
        }

        // Reapplying the current bits leaves the state unchanged but clears paused and notifies
        // listeners. The timer is woken after that, so it sees paused cleared.
        addFlag(stateFlags);
        startTimer();
        updateView();
    }

    /**
     * The PAUSE state replaces PREPARING, so the woken timer starts ticking for the item; the
     * video is shown without the auto flag.
     */
    @Override
    public void onItemStart() {
        addFlag(PAUSE);

        updateView();

        playVideo(false);
        startTimer();
    }

    /**
     * Called directly by finish and abort in EXAM and EXTRA modes, and by onFeedback() after a
     * rating.
     */
    @Override
    public void onSessionComplete() {
        // While the feedback dialog is showing, finishing waits. RESULT_OK is passed to finishWithResult here.
        if (!feedbackShowing) {
            finishPending = true;
            view.finishWithResult(Activity.RESULT_OK, null);
        }
    }

    /**
     * The view is closed and the timer stopped before COMPLETED is set; the plan is marked
     * finished and progress saved after the finish call or dialog, since these calls only return
     * after them.
     */
    public void finishTraining() {
        view.close();

        audioController.finish();

        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }

        addFlag(COMPLETED);
        updateView();

        // EXAM and EXTRA finish at once. Other modes show the feedback dialog first, which does
        // nothing when the level count is not positive.
        if (SessionFactory.getType() == SessionFactory.PracticeModeType.EXAM
                || SessionFactory.getType() == SessionFactory.PracticeModeType.EXTRA) {
            feedbackShowing = false;
            onSessionComplete();
        } else {
            showFeedbackDialog(model.getFeedbackLevelCount());
        }

        model.finishPlan();
        model.saveProgress();
    }

    /**
     * Same sequence as finishTraining(), but all audio is stopped and the plan is not marked
     * finished before progress is saved.
     */
    @Override
    public void abortTraining() {
        view.close();

        audioController.stopAll();

        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }

        addFlag(COMPLETED);
        updateView();

        if (SessionFactory.getType() == SessionFactory.PracticeModeType.EXAM
                || SessionFactory.getType() == SessionFactory.PracticeModeType.EXTRA) {
            feedbackShowing = false;
            onSessionComplete();
        } else {
            showFeedbackDialog(model.getFeedbackLevelCount());
        }

        model.saveProgress();
    }

    public void showFeedbackDialog(int levelCount) {
        // A non-positive value shows nothing and leaves feedbackShowing unchanged.
        if (levelCount > 0) {
            feedbackShowing = true;
            Action currentAction = model.getCurrentAction();
            view.showFeedbackDialog(levelCount, currentAction.getPosition());
        }
    }

    /**
     * Returning true makes advanceStep(), skipNext() and restartStep() pause instead of moving;
     * the base class never asks.
     */
    protected boolean shouldShowFeedback(TrainingItem item) {
        return false;
    }

    /**
     * Skip follows the model having a next item and back follows it having a previous one.
     */
    protected void updateNavigation(TrainingItem item) {
        if (isSkipAllowed()) {
            view.setSkipEnabled(true);
        } else {
            view.setSkipEnabled(false);
        }

        if (isBackAllowed()) {
            view.setBackEnabled(true);
        } else {
            view.setBackEnabled(false);
        }
    }

    /**
     * Marks the current item finished once, then either pauses for feedback, starts a rest, moves
     * on, or finishes at the end. For example, with a break after the current item and a next one,
     * the first call starts the rest and keeps the index; the call from onTick() at the end of the
     * rest skips the rest check because RESTING is set, and moves on.
     */
    final void advanceStep() {
        TrainingItem item = model.getCurrentItem();

        if (item != null) {
            if (!item.isFinished()) {
                item.setFinished(true);
                model.saveItem(item);
            }

            if (shouldShowFeedback(item)) {
                pause();
            } else {
                if (savedPosition != -1) {
                    model.setIndex(savedPosition);
                    savedPosition = -1;
                }

                // No rest after the last item, and none twice in a row, since a call made during
                // the rest must advance.
                boolean restNext = !isResting() && model.isBreakAfterCurrent() && model.hasNext();
                if (restNext) {
                    startRest();
                } else {
                    boolean repeatable = model.moveNext();
                    if (repeatable) {
                        // The timer re-reads the progress time on its next tick instead of
                        // continuing its own count.
                        this.timeResetPending = true;

                        TrainingItem current = getCurrentItem();
                        updateNavigation(current);

                        String time = formatTime(model.getProgressTime());
                        view.setTimeText(time);
                        prepareStep(false);
                        audioController.playStep();
                    } else {
                        // moveNext() returned false, so there is no item left and the session
                        // ends.
                        finishTraining();
                    }

                }
            }
        }
    }

    /**
     * Like advanceStep(), but it never starts a rest, and when moveNext() returns false it does
     * nothing instead of finishing.
     */
    public void skipNext() {
        TrainingItem item = model.getCurrentItem();

        if (item != null) {
            if (!item.isFinished()) {
                item.setFinished(true);
                model.saveItem(item);
            }

            if (shouldShowFeedback(item)) {
                pause();
            } else {
                if (savedPosition != -1) {
                    model.setIndex(savedPosition);
                    savedPosition = -1;
                }

                boolean repeatable = model.moveNext();
                if (repeatable) {
                    this.timeResetPending = true;

                    TrainingItem current = getCurrentItem();
                    updateNavigation(current);

                    String time = formatTime(model.getProgressTime());
                    view.setTimeText(time);
                    prepareStep(false);
                    audioController.playStep();
                }
            }
        }
    }

    /**
     * Resets the current item's count and finished flag, then moves back and clears the target's
     * break time, count and finished flag so it runs from the start; if movePrevious() returns
     * false, only the current item stays reset.
     */
    public void restartStep() {
        TrainingItem item = model.getCurrentItem();

        if (item != null) {
            item.setCount(0);
            item.setFinished(false);
            model.saveItem(item);

            if (shouldShowFeedback(item)) {
                pause();
            } else {
                if (savedPosition != -1) {
                    model.setIndex(savedPosition);
                    savedPosition = -1;
                }

                boolean repeatable = model.movePrevious();
                if (repeatable) {
                    this.timeResetPending = true;

                    TrainingItem target = getCurrentItem();
                    target.setBreakTime(0);
                    target.setCount(0);
                    target.setFinished(false);
                    model.saveItem(target);

                    TrainingItem current = getCurrentItem();
                    updateNavigation(current);

                    String time = formatTime(model.getProgressTime());
                    view.setTimeText(time);
                    prepareStep(false);
                    audioController.playStep();
                }
            }
        }
    }

    @Override
    public boolean isPaused() {
        return (paused);
    }

    /**
     * Each state test masks stateFlags; the timer thread calls isPreparing() and isPaused()
     * between ticks.
     */
    public boolean isPreparing() {
        return (stateFlags & PREPARING) == PREPARING;
    }

    @Override
    public boolean isResting() {
        return (stateFlags & RESTING) == RESTING;
    }

    public boolean isPauseRequested() {
        return (stateFlags & PAUSE) == PAUSE;
    }

    @Override
    public boolean isSessionDone() {
        return (stateFlags & COMPLETED) == COMPLETED;
    }

    /**
     * Styles the first characters of the formatted text, as many as the count has digits: count 12
     * with target 20 colours and sizes characters 0 and 1.
     */
    public CharSequence buildCountText(int resId, int count, int target) {
        Context context = view.getContext();
        int color = ContextCompat.getColor(context, R.color.cl_font_blue);
        int dimension = (int) context.getResources().getDimension(R.dimen.display_font1);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(dimension);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

        int length = String.valueOf(count).length();
        String formatted = resources.getString(resId, count, target);
        SpannableStringBuilder builder = new SpannableStringBuilder(formatted);

        builder.setSpan(sizeSpan, 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(colorSpan, 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;
    }

    /**
     * A unit of 0 uses the pieces string; every other unit uses the seconds string.
     */
    public CharSequence getCountText() {
        TrainingItem item = model.getCurrentItem();
        int count = item.getCount();
        int targetCount = item.getTargetCount();

        CharSequence charSequence;
        if (item.getAction().getUnit() == 0) {
            charSequence = buildCountText(R.string.str_trainer_action_counter_piece, count, targetCount);
        } else {
            charSequence = buildCountText(R.string.str_trainer_action_count_second, count, targetCount);
        }

        return charSequence;
    }

    public CharSequence getBreakText() {
        TrainingItem item = model.getCurrentItem();
        int breakTime = item.getBreakTime();
        int targetBreakTime = item.getTargetBreakTime();

        return buildCountText(R.string.str_trainer_action_count_second, breakTime, targetBreakTime);
    }

    /**
     * Truncates to whole seconds: 125000 ms gives 2 minutes and 5 seconds, and 59999 ms gives 0
     * and 59.
     */
    private String formatTime(int timeMs) {
        int mins = timeMs / 1000 / 60;
        int secs = timeMs / 1000 % 60;

        return resources.getString(R.string.str_time_separate, mins, secs);
    }

    /**
     * One stream serves the whole session: a live one is only woken so a waiting thread rechecks
     * the state, and a new one is built only after the last one completed or failed.
     */
    private void startTimer() {
        if (timerSubscription != null) {
            synchronized (timerLock) {
                timerLock.notify();
            }
        } else {
            timerSubscription = Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> o) {
                    emitTicks(o);
                }

                public void emitTicks(Subscriber<? super Integer> o) {
                    // The first value is the model's progress time. Each emitted tick adds 1000
                    // to it.
                    int elapsed = model.getProgressTime();

                    try {
                        ticking:
                        while (!Thread.currentThread().isInterrupted()) {
                            Thread.sleep(1000);

                            // After a wake-up this loop emits straight away without the one-second
                            // sleep, then returns to the sleeping loop.
                            do {
                                if (!isPaused() && !isPreparing()) {
                                    if (timeResetPending) {
                                        elapsed = model.getProgressTime();
                                        timeResetPending = false;
                                    }
                                    o.onNext(elapsed);

                                    elapsed += 1000;
                                    // Skips the unsubscribe check and goes back to sleep for the
                                    // next second.
                                    continue ticking;
                                }

                                // Paused or preparing: wait until startTimer() wakes the thread. The
                                // state is read again under the lock, so a wake-up in between is not lost.
                                synchronized (timerLock) {
                                    if (isPaused() || isPreparing()) {
                                        timerLock.wait();
                                    }
                                }
                            } while (!o.isUnsubscribed());

                            // Reached when the stream was unsubscribed while paused or preparing,
                            // which ends the thread.
                            o.onCompleted();
                            return;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt during sleep or wait ends the stream with an error, and the
                        // interrupt status is set again for the thread.
                        o.onError(e);
                        Thread.currentThread().interrupt();
                    }

                    o.onCompleted();
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Integer>() {
                        @Override
                        public void onCompleted() {
                            // Cleared so the next startTimer() builds a fresh stream.
                            timerSubscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            timerSubscription = null;
                        }

                        // Forwards each emitted elapsed time to onTick() on the main thread.
                        public void tick(Integer time) {
                            onTick(time);
                        }

                        @Override
                        public void onNext(Integer integer) {
                            // A tick that arrives after the view was detached has nothing to show.
                            if (view != null) {
                                tick(integer);
                            }
                        }
                    });
        }
    }

    /**
     * The list is created on first use, and a listener already present is not added twice.
     */
    public void addListener(TrainingPresenterListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Does nothing before any listener was added.
     */
    public void removeListener(TrainingPresenterListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Each listener gets this presenter so it can read the new state; pause() calls this without
     * the lock that addFlag() holds.
     */
    private void notifyListeners() {
        if (listeners != null) {
            for (TrainingPresenterListener listener : listeners) {
                listener.onStateChanged(this);
            }
        }
    }
}
