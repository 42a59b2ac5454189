package cc.dorrario.training.presenter.impl;

import android.os.Bundle;

import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.training.presenter2.TrainingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Session for extra practice: it swaps in the day plan's extra plan and trains that plan's action
 * logs. Finishing marks only the extra plan as done.
 */
public class ExtraSession extends AbstractTrainingSession
{
  public ExtraSession(Bundle state)
  {
    super(state);
  }

  @Override
  protected void loadState(Bundle state)
  {
    super.loadState(state);
  }

  @Override
  protected DayPlan loadDayPlan(int dayId)
  {
    return super.loadDayPlan(dayId).getExtraPlan();
  }

  @Override
  public List<TrainingItem> loadTrainingItems()
  {
    // Copies the list, so changes to the session's items leave the plan's action log as it is.
    return new ArrayList(this.dayPlan.getActionLog());
  }

  @Override
  public void finishPlan()
  {
    this.dayPlan.setFinish(true);
  }

  @Override
  public int getFeedbackLevelCount()
  {
    return 5;
  }
}
