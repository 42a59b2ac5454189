/*
 * Holds the ordered training items of one day plan plus a cursor into them, and derives time and
 * progress figures from item counts, lengths and break times. The constructor loads the day plan
 * from the Bundle's day id before asking the subclass for its items. Persistence goes through
 * DayPlan.save and LeanEntity.save. Lengths are summed as they are and break times are multiplied
 * by 1000, so lengths are in milliseconds and breaks in seconds.
 */
package cc.dorrario.training.presenter.impl;

import android.os.Bundle;

import cc.dorrario.db.entity.Action;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.db.entity.LeanEntity;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.training.presenter2.TrainingProgress;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTrainingSession implements TrainingProgress {

    /**
     * Null until loadState or addItems fills it. getElapsedTime, getItem and getCurrentItem
     * tolerate null; the other methods that iterate over it do not.
     */
    private List<TrainingItem> trainingItems;
    protected DayPlan dayPlan;
    /**
     * Cursor into trainingItems; setIndex, moveNext and movePrevious keep it in range.
     */
    protected int currentIndex;


    public AbstractTrainingSession(Bundle state) {
        super();
        // loadState can be overridden and runs from this constructor, so a subclass override
        // executes before the subclass constructor body.
        loadState(state);
    }

    @Override
    public boolean isNotStarted() {
        DayPlan dayPlan = getDayPlan();
        return dayPlan.getStartTime() == null;
    }

    @Override
    public DayPlan getDayPlan() {
        return dayPlan;
    }

    @Override
    public int getTotalTime() {
        int total = 0;
        for (TrainingItem item : trainingItems) {
            int count = item.getTargetCount();
            int length = item.getLength();
            int breakTime = item.getTargetBreakTime();
            // Example: target 10, length 3000 and break 30 give 30000 + 30000 = 60000 for that
            // item.
            total += count * length + breakTime * 1000;
        }
        return total;
    }

    @Override
    public boolean isOverHalfDone() {
        int totalTime = 0;
        int done = 0;
        for (TrainingItem item : trainingItems) {
            int count = item.getTargetCount();
            int length = item.getLength();
            int breakTime = item.getTargetBreakTime();
            totalTime += count * length + breakTime * 1000;
            count = item.getCount();
            done += count * length + item.getBreakTime() * 1000;
        }
        // The threshold is 40 percent: done 24000 of 60000 gives 40 and returns true. An empty
        // plan returns false.
        return totalTime > 0 && ((done * 100) / totalTime) >= 40;
    }

    @Override
    public int getElapsedTime() {
        int elapsedTime = 0;
        if (trainingItems != null) {
            for (TrainingItem item : trainingItems) {
                elapsedTime += item.getCount() * item.getLength();
                elapsedTime += item.getBreakTime() * 1000;
            }
        }
        return elapsedTime;
    }

    @Override
    public int getProgressTime() {
        int progress = 0;
        for (TrainingItem item : trainingItems) {
            // Adds each leading finished item in full, then the partial count and break of the
            // first unfinished item, and stops there. For example, one finished item worth 60000
            // followed by 4 of 10 reps at 3000 with no break gives 72000.
            if (!item.isFinished()) {
                progress += item.getCount() * item.getLength();
                progress += item.getBreakTime() * 1000;
                break;
            }
            int count = item.getTargetCount();
            int length = item.getLength();
            int breakTime = item.getTargetBreakTime();
            progress += count * length + breakTime * 1000;
        }
        return progress;
    }

    @Override
    public int getProgressTimeForDisplay() {
        return getProgressTime();
    }

    @Override
    public int getTotalTimeForDisplay() {
        return getTotalTime();
    }

    @Override
    public void setIndex(int index) {
        // Out-of-range indices are ignored and leave the cursor unchanged.
        if (index >= 0 && index < trainingItems.size()) {
            if (index != currentIndex) {
                currentIndex = index;
            }
        }
    }

    @Override
    public boolean hasPrevious() {
        return currentIndex > 0;
    }

    @Override
    public boolean hasNext() {
        return currentIndex + 1 < trainingItems.size();
    }

    protected int countFinishedItems() {
        int i = 0;
        // Counts only the leading run of finished items; a finished item after an unfinished one
        // is not counted.
        for (TrainingItem step : trainingItems) {
            if (step.isFinished()) i++;
            else break;
        }
        return i;
    }

    @Override
    public Action getCurrentAction() {
        return getActionAt(currentIndex);
    }

    @Override
    public int getIndex() {
        return currentIndex;
    }

    @Override
    public TrainingItem getCurrentItem() {
        // Clamps the cursor to the first or last item, so a non-empty list always yields an item.
        // An empty or absent list gives null.
        return trainingItems != null && trainingItems.size() > 0 ?
                (currentIndex < 0 ? trainingItems.get(0) :
                        (currentIndex > trainingItems.size() - 1 ? trainingItems.get(trainingItems.size() - 1)
                                : trainingItems.get(currentIndex)))
                : null;
    }

    @Override
    public TrainingItem getPreviousItem() {
        return hasPrevious() ? trainingItems.get(currentIndex - 1) : null;
    }

    @Override
    public TrainingItem getNextItem() {
        return hasNext() ? trainingItems.get(currentIndex + 1) : null;
    }

    @Override
    public boolean moveNext() {
        if (hasNext()) {
            currentIndex++;
            return true;
        }
        return false;
    }

    @Override
    public boolean movePrevious() {
        if (hasPrevious()) {
            currentIndex--;
            return true;
        }
        return false;
    }

    public Action getActionAt(int index) {
        TrainingItem currentStep = getItem(index);
        return currentStep != null ? currentStep.getAction() : null;
    }

    @Override
    public boolean isBreakAfterCurrent() {
        TrainingItem currentItem = getCurrentItem();
        return currentItem.getTargetBreakTime() > 0;
    }

    @Override
    public boolean isCurrentTimed() {
        Action currentAction = getCurrentAction();
        // Timed means the current action has type 0; a missing action counts as untimed.
        return currentAction != null && currentAction.getType() == 0;
    }

    protected void loadState(Bundle state) {
        // The day plan must load before the items, since subclass loaders read dayPlan. A missing
        // day id falls back to 0.
        int dayId = state.getInt("extra_day", 0);
        dayPlan = loadDayPlan(dayId);
        trainingItems = loadTrainingItems();
    }

    public TrainingItem getItem(int index) {
        // Only the upper bound is checked; an index past the end returns null.
        return trainingItems != null && trainingItems.size() > index ? trainingItems.get(index) : null;
    }

    public void addItems(List<? extends TrainingItem> items) {
        if (trainingItems != null) {
            trainingItems.addAll(items);
        } else {
            trainingItems = new ArrayList<TrainingItem>(items);
        }
    }

    protected DayPlan loadDayPlan(int dayId) {
        return PlanRepository.getInstance().findDayPlan(dayId);
    }

    protected int computeLoggedElapsed() {
        int elapsedTime = 0;
        // Reloads the items from the subclass loader instead of using the in-memory list.
        List<TrainingItem> items = loadTrainingItems();
        for (TrainingItem item : items) {
            elapsedTime += item.getCount() * item.getLength();
            elapsedTime += item.getBreakTime() * 1000;
        }
        return elapsedTime;
    }

    protected abstract List<TrainingItem> loadTrainingItems();

    @Override
    public void saveProgress() {
        DayPlan dayPlan = getDayPlan();
        dayPlan.save();
        TrainingItem item = getCurrentItem();
        // Only the current item is saved, and only when it is a LeanEntity.
        if (item instanceof LeanEntity) {
            ((LeanEntity) item).save();
        }
    }

    @Override
    public void finishPlan() {
        DayPlan dayPlan = getDayPlan();
        dayPlan.setFinish(true);
        // The session counts as valid when the loaded elapsed time exceeds 40 percent of the
        // target total, e.g. 30000 of 60000 gives 0.5.
        float validPercent = computeLoggedElapsed() / (float) getTotalTime();
        dayPlan.setValidateTrain(validPercent > 0.4f);
        dayPlan.save();
    }

    @Override
    public void savePlan(DayPlan dayPlan) {
        dayPlan.save();
    }

    @Override
    public void saveItem(TrainingItem item) {
        if (item instanceof LeanEntity) {
            ((LeanEntity) item).save();
        }
    }

    @Override
    public void setFeedback(int feedback) {
        getDayPlan().setFeedback(feedback);
    }

    @Override
    public int getFeedbackLevelCount() {
        // Defaults to zero; ResumeTrainingSession overrides it with 5.
        return 0;
    }

    @Override
    public boolean isWarmUpFirst() {
        TrainingItem item = getItem(0);
        // True when the first item carries flag 1; an empty list gives false.
        return item != null ? item.hasFlag(1) : false;
    }
}
