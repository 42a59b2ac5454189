/*
 * Session model contract: a cursor over training items with navigation, time totals and progress,
 * warm-up and break queries, and persistence of items, feedback and the day plan.
 * AbstractTrainingSession implements it, and the audio presenters reach it through
 * TrainingPresenter.getProgress.
 */
package cc.dorrario.training.presenter2;

import cc.dorrario.db.entity.Action;
import cc.dorrario.db.entity.DayPlan;

public interface TrainingProgress {

    void saveItem(TrainingItem item);

    void setFeedback(int feedback);

    boolean isNotStarted();

    DayPlan getDayPlan();

    int getTotalTime();

    boolean isOverHalfDone();

    int getElapsedTime();

    int getProgressTime();

    int getProgressTimeForDisplay();

    int getTotalTimeForDisplay();

    boolean hasPrevious();

    boolean hasNext();

    Action getCurrentAction();

    int getIndex();

    TrainingItem getCurrentItem();

    TrainingItem getPreviousItem();

    TrainingItem getNextItem();

    boolean moveNext();

    boolean movePrevious();

    boolean isBreakAfterCurrent();

    boolean isCurrentTimed();

    void saveProgress();

    void finishPlan();

    int getFeedbackLevelCount();

    boolean isWarmUpFirst();

    void savePlan(DayPlan dayPlan);

    void setIndex(int index);
}
