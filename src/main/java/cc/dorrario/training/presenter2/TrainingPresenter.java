/*
 * Presenter contract for the training screen, bound to a MainScreenView. It exposes the session
 * progress and current item, the pause, resume and skip controls, and the callbacks the audio
 * layer fires on item start, item finish and session completion. Listeners receive the presenter
 * itself on each state change.
 */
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


    boolean isOverHalfDone();

    TrainingProgress getProgress();

    boolean isResting();

    Bundle getExtras();

    void onFeedback(int rpe);

    int getTotalTimeForDisplay();

    DayPlan getDayPlan();

    void onItemStart();

    void pause();

    TrainingItem getCurrentItem();

    boolean isGroupPending();

    void onSessionComplete();

    boolean isSessionDone();

    void abortTraining();

    boolean isPaused();

    void onPrevious();

    void resume();

    void refreshState(boolean prepare);

    void showVideoFile(boolean auto);

    void onItemFinished();

    void setGroupPending(boolean b);

    void onReady();

    void skipStep();

    int getElapsedTime();

    /**
     * Gate the audio layer checks before moving past a phase cue; the shown callers pass 1, 2 or
     * 4.
     */
    boolean canPlay(int phase);
}
