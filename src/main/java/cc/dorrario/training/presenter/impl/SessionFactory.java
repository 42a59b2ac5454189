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
 * Holds the current practice mode in static state and builds the matching presenter, session and
 * audio controller from it. setType therefore decides what the other methods build. Until setType
 * is called the type is null, and the other methods build the training defaults.
 */
public class SessionFactory
{
  private static PracticeModeType currentType;
  private static SoftReference<TrainingProgress> sessionRef;

  public static void setType(PracticeModeType type)
  {
    currentType = type;
  }

  public static PracticeModeType getType()
  {
    return currentType;
  }

  public static TrainingPresenter newPresenter(MainScreenView screenView, Bundle bundle)
  {
    // Only EXAM gets ExamPresenter; TEST, TRAINING, EXTRA and null all get TrainPresenter.
    return currentType == PracticeModeType.EXAM ? new ExamPresenter(screenView, bundle) : new TrainPresenter(screenView, bundle);
  }

  public static TrainingProgress loadSession(TrainingPresenter presenter)
  {
    Bundle bundle = presenter.getExtras();
    // EXAM and EXTRA have their own sessions; TEST, TRAINING and null get a resumed training
    // session. The result is also kept under a SoftReference, which the garbage collector may
    // clear under memory pressure.
    AbstractTrainingSession session;
    if (currentType == PracticeModeType.EXAM)
      session = new ExamSession(bundle);
    else if (currentType == PracticeModeType.EXTRA)
      session = new ExtraSession(bundle);
    else
      session = new ResumeTrainingSession(bundle);
    sessionRef = new SoftReference<TrainingProgress>(session);
    return session;
  }

  public static TrainingAudioController newController(TrainingPresenter presenter)
  {
    // The EXAM mode is paired with ExamAudioPresenter as its audio controller.
    return currentType == PracticeModeType.EXAM ? new ExamAudioPresenter(presenter)
        : currentType == PracticeModeType.EXTRA ? new ExtraPracticeAudioPresenter(presenter)
        : new TrainingAudioPresenter(presenter);
  }

  public static int getSessionMode()
  {
    // Returns 1 for EXTRA and 0 for every other mode, including null.
    return currentType == PracticeModeType.EXTRA ? 1 : 0;
  }

  public static enum PracticeModeType
  {
    TEST, TRAINING, EXAM, EXTRA
  }
}
