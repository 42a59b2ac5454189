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
 * Exam flow: unfinished warm-up items (first call only), then the exam items, then the stretch
 * items when the index is -1.
 */
public class ExamSession extends AbstractTrainingSession
  implements TrainingSession
{
  protected ExamInfo examInfo;
  private int totalTime;

  public ExamSession(Bundle paramBundle)
  {
    super(paramBundle);
  }

  @Override
  protected void loadState(Bundle paramBundle)
  {
    super.loadState(paramBundle);
    setExamInfo((ExamInfo)paramBundle.getParcelable("extra_exam"));
  }

  @Override
  public int getTotalTime()
  {
    return this.totalTime;
  }

  /**
   * Per item: targetCount * length + 1000 * targetBreakTime. A null or empty list gives 0. For
   * example, 10 reps of length 3000 with a break of 5 gives 30000 + 5000 = 35000.
   */
  private int sumDuration(List<TrainingItem> paramList)
  {
    int i = 0;
    if ((paramList != null) && (!paramList.isEmpty()))
    for (TrainingItem t: paramList) {
      i = i + t.getTargetCount() * t.getLength() + 1000 * t.getTargetBreakTime();
    }
    return i;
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

  /**
   * Warm-up is added only while examInfo is still null, that is, on the first call. totalTime adds
   * this list's duration to the base total only for indexes below 2, which includes -1.
   */
  @Override
  public void setExamInfo(ExamInfo info)
  {
    List localArrayList = new ArrayList();
    if (this.examInfo == null)
    {
      // Works on a copy, so removing finished items leaves the day plan's warm-up list unchanged.
      ArrayList localArrayList1 = new ArrayList(this.dayPlan.getWarmUp());
      Iterator localIterator = localArrayList1.listIterator();
      while (localIterator.hasNext())
        if (((TrainingItem)localIterator.next()).isFinished())
          localIterator.remove();
      localArrayList.addAll(localArrayList1);
    }
    List<Exam> localList = info.getExam();
    if ((localList != null) && (!localList.isEmpty()))
      localArrayList.addAll(info.getExam());
    if (info.getIndex() == -1)
      localArrayList.addAll(this.dayPlan.getStretch());
    addItems(localArrayList);
    int duration = sumDuration(localArrayList);
    if (info.getIndex() < 2)
      this.totalTime = (duration + super.getTotalTime());

    else
    {
        this.totalTime = super.getTotalTime();
    }
    // Assigned last because the warm-up check above reads the previous value.
    this.examInfo = info;
  }
}
