package cc.dorrario.training.presenter.impl;

import android.os.Bundle;

import cc.dorrario.net.module.common.Exam;
import cc.dorrario.net.module.common.ExamInfo;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.training.presenter2.TrainingSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Training session for an exam. Its items come from the exam info through setExamInfo;
 * loadTrainingItems returns an empty list. setExamInfo also sets the totalTime that getTotalTime
 * returns.
 */
public class ExamSession extends AbstractTrainingSession
  implements TrainingSession
{
  protected ExamInfo examInfo;
  private int totalTime;

  public ExamSession(Bundle state)
  {
    super(state);
  }

  @Override
  protected void loadState(Bundle state)
  {
    super.loadState(state);
    setExamInfo((ExamInfo)state.getParcelable("extra_exam"));
  }

  @Override
  public int getTotalTime()
  {
    return this.totalTime;
  }

  private int sumDuration(List<TrainingItem> items)
  {
    int duration = 0;
    if ((items != null) && (!items.isEmpty()))
    for (TrainingItem t: items) {
      // Each item adds its target count times its length, plus 1000 times its break time. For a
      // count of 3, a length of 2000 and a break of 10, that is 6000 + 10000 = 16000.
      duration = duration + t.getTargetCount() * t.getLength() + 1000 * t.getTargetBreakTime();
    }
    return duration;
  }

  @Override
  public List<TrainingItem> loadTrainingItems()
  {
    return new ArrayList();
  }

  @Override
  public ExamInfo getExamInfo()
  {
    return this.examInfo;
  }

  @Override
  public void setExamInfo(ExamInfo info)
  {
    List items = new ArrayList();
    // Only on the first call, while examInfo is still null, are warm-up items added. Finished ones
    // are removed from a copy, so the day plan's list is unchanged.
    if (this.examInfo == null)
    {
      ArrayList warmUp = new ArrayList(this.dayPlan.getWarmUp());
      Iterator iterator = warmUp.listIterator();
      while (iterator.hasNext())
        if (((TrainingItem)iterator.next()).isFinished())
          iterator.remove();
      items.addAll(warmUp);
    }
    List<Exam> exams = info.getExam();
    if ((exams != null) && (!exams.isEmpty()))
      items.addAll(info.getExam());
    // An index of -1 also appends the day plan's stretch items.
    if (info.getIndex() == -1)
      items.addAll(this.dayPlan.getStretch());
    addItems(items);
    int duration = sumDuration(items);
    // Indexes below 2 add the new items' duration to the base total. Higher indexes keep only the
    // base total.
    if (info.getIndex() < 2)
      this.totalTime = (duration + super.getTotalTime());

    else
    {
        this.totalTime = super.getTotalTime();
    }
    this.examInfo = info;
  }
}
