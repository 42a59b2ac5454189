/*
 * Session whose items are copied from the day plan's action log, with the cursor placed after the
 * leading finished items and five feedback levels.
 */
package cc.dorrario.training.presenter.impl;

import android.os.Bundle;

import cc.dorrario.training.presenter2.TrainingItem;

import java.util.ArrayList;
import java.util.List;

public class ResumeTrainingSession extends AbstractTrainingSession {

    ResumeTrainingSession(Bundle state) {
        super(state);
    }

    @Override
    protected void loadState(Bundle state) {
        super.loadState(state);
        // Runs after the items load; for example, three finished items put the cursor on index 3.
        currentIndex = countFinishedItems();
    }

    @Override
    public List<TrainingItem> loadTrainingItems() {
        return new ArrayList<>(dayPlan.getActionLog());
    }

    @Override
    public int getFeedbackLevelCount() {
        return 5;
    }
}
