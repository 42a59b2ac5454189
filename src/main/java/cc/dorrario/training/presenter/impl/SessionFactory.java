package cc.dorrario.training.presenter.impl;

import android.os.Bundle;

import cc.dorrario.training.presenter2.TrainingAudioController;
import cc.dorrario.training.presenter2.TrainingPresenter;
import cc.dorrario.training.presenter2.TrainingProgress;
import cc.dorrario.training.presenter.ExamPresenter;
import cc.dorrario.training.presenter.TrainPresenter;
import cc.dorrario.mvp.view.MainScreenView;

import java.lang.ref.SoftReference;

/**
 * Picks the presenter, session and audio controller from one static mode. setType must run before
 * any of these factories.
 */
public class SessionFactory
{
  private static PracticeModeType currentType;
  private static SoftReference<TrainingProgress> sessionRef;

  public static void setType(PracticeModeType paramPracticeModeType)
  {
    currentType = paramPracticeModeType;
  }

  public static PracticeModeType getType()
  {
    return currentType;
  }

  public static TrainingPresenter newSession(MainScreenView paramMainScreenView, Bundle paramBundle)
  {
    // Only EXAM gets ExamPresenter. TEST, TRAINING, EXTRA and an unset mode all get
    // TrainPresenter.
    return currentType == PracticeModeType.EXAM ? new ExamPresenter(paramMainScreenView, paramBundle) : new TrainPresenter(paramMainScreenView, paramBundle);
  }

  public static TrainingProgress loadSession(TrainingPresenter paramTrainingPresenter)
  {
    Bundle localBundle = paramTrainingPresenter.getExtras();
    AbstractTrainingSession localSession;
    // TEST, TRAINING and an unset (null) mode fall through to ResumeTrainingSession.
    if (currentType == PracticeModeType.EXAM)
      localSession = new ExamSession(localBundle);
    else if (currentType == PracticeModeType.EXTRA)
      localSession = new ExtraSession(localBundle);
    else
      localSession = new ResumeTrainingSession(localBundle);
    // Held softly, so the garbage collector may clear it under memory pressure.
    sessionRef = new SoftReference<TrainingProgress>(localSession);
    return localSession;
  }

  public static TrainingAudioController newController(TrainingPresenter paramTrainingPresenter)
  {
    // The EXAM mode is paired with NewTrainingSession as its audio controller.
    return currentType == PracticeModeType.EXAM ? new NewTrainingSession(paramTrainingPresenter)
        : currentType == PracticeModeType.EXTRA ? new ExtraPracticeSession(paramTrainingPresenter)
        : new WarmUpTrainingSession(paramTrainingPresenter);
  }

  public static int getSessionMode()
  {
    // Returns 1 for EXTRA and 0 for every other mode, including an unset one.
    return currentType == PracticeModeType.EXTRA ? 1 : 0;
  }

  public static enum PracticeModeType
  {
    TEST, TRAINING, EXAM, EXTRA
  }
}
