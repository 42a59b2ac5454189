package cc.dorrario.training.presenter2;

import android.os.Bundle;

import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.auth.presenter.Presenter;
import cc.dorrario.mvp.view.MainScreenView;

public interface TrainingPresenter extends Presenter<MainScreenView> {

    /**
     * MainScreenView implements this, so the view receives the presenter on each state change.
     */
    public static interface TrainingPresenterListener {
        public void onStateChanged(TrainingPresenter presenter);
    }


    boolean isOnlineMode();

    TrainingProgress getProgress();

    boolean isAudioReady();

    Bundle getExtras();

    void seekTo(int prepareTimePassed);

    int getStepCount();

    DayPlan getDayPlan();

    void onItemStart();

    void saveProgress();

    TrainingItem getCurrentItem();

    boolean isGroupPending();

    void onItemComplete();

    boolean isSessionDone();

    void finishPlan();

    boolean isAudioBusy();

    void restartTraining();

    void reset();

    void setItemDone(boolean b);

    void setPreparing(boolean b);

    void onItemFinished();

    void setGroupPending(boolean b);

    void onReady();

    void onStepEnd();

    int getRemainingMillis();

    /**
     * The audio classes pass 1 after the warm-up cue, 2 after start_training or welcome, and 4
     * after on_stretch.
     */
    boolean canPlay(int phase);
}
