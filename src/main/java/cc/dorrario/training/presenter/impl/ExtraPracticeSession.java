package cc.dorrario.training.presenter.impl;

import cc.dorrario.db.entity.Action;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.training.presenter2.TrainingPresenter;
import cc.dorrario.training.presenter2.TrainingProgress;

import java.util.Calendar;

/**
 * Audio flow for extra practice. Voice prompts are queued at increasing slot numbers, and onTrackComplete
 * reacts as each prompt finishes.
 */
public class ExtraPracticeSession extends AbstractAudioPresenter
{
  public ExtraPracticeSession(TrainingPresenter paramTrainingPresenter)
  {
    super(paramTrainingPresenter);
  }

  @Override
  public void playWelcome(boolean paramBoolean)
  {
    startFlow(paramBoolean);
  }

  private void startFlow(boolean paramBoolean)
  {
    // Clears playback before queuing the welcome prompt at slot 0 and the intro at slot 1. The item
    // steps continue from playWarmUpHint(2).
    this.mediaPlayer.stopAll();
    playCommonAudio("welcome_back", 0, false);
    playCommonAudio("on_extra_practice", 1, false);
    scheduleSteps(playWarmUpHint(2));
    refreshCurrentUri();
  }

  /**
   * Queues prompts for the current item from slot paramInt and returns the next free slot. Called
   * with 0, it clears playback first and advances itself at the end. With any other slot it leaves
   * both to the caller.
   */
  private int scheduleSteps(int paramInt)
  {
    int i = 1;
    if (paramInt != 0)
      i = 0;
    if (i != 0)
      this.mediaPlayer.stopAll();
    TrainingProgress localTrainingProgress = this.presenter.getProgress();
    TrainingItem localTrainingItem1 = localTrainingProgress.getPreviousItem();
    TrainingItem localTrainingItem2 = localTrainingProgress.getCurrentItem();
    // "start_training" plays only when moving from a flag-1 item to a non-flag-1 item.
    if ((!localTrainingItem2.hasFlag(1)) && (localTrainingItem1 != null) && (localTrainingItem1.hasFlag(1)))
    {
      playCommonAudio("start_training", paramInt, false);
      paramInt++;
    }
    Action localAction = localTrainingItem2.getAction();
    if (localTrainingProgress.isCurrentTimed())
    {
      playCommonAudio("keep_up", paramInt, false);
      paramInt++;
    }
    // A type-1 action in group 1 gets only "another_side". Any other item announces the action and
    // the remaining count, for example targetCount 12 - count 4 = 8.
    if ((localAction.getType() == 1) && (localTrainingItem2.getGroup() == 1))
    {
      playCommonAudio("another_side", paramInt, false);
      paramInt++;
    }
    else
    {
      // An attached presenter skips "next_group" once and has its flag cleared.
      if (this.presenter.isGroupPending())
        this.presenter.setGroupPending(false);
      else
      {
        playCommonAudio("next_group", paramInt, false);
        paramInt++;
      }
      playActionName(localAction, paramInt);
      // The count takes slot paramInt + 1 because the action uses paramInt.
      paramInt = playNumber(localTrainingItem2.getTargetCount() - localTrainingItem2.getCount(), paramInt + 1, localAction.getUnit());
    }
    playCommonAudio("start", paramInt, false);
    int j = paramInt + 1;
    playBgm(localAction, j, localTrainingItem2.getLength());
    int k = j + 1;

    // Only the seconds field (0–59) is stored. onTrackComplete compares it to spot a prompt that ended
    // within the same second.
    this.lastFeedbackSecond = Calendar.getInstance().get(Calendar.SECOND);
    if (i != 0)
      refreshCurrentUri();
    return k;
  }

  /**
   * Warm-up, start_training, stretch and a welcome with no warm-up first advance only if canPlay allows.
   * "complete" finishes the training and never advances. Any advance also needs the presenter to
   * be unpaused.
   */
  @Override
  public void onTrackComplete(String paramString)
  {
    boolean proceed = true;
    if (paramString.startsWith("on_warm_up"))
      proceed = canPlay(1);
    else if (paramString.startsWith("start_training"))
      proceed = canPlay(2);
    else if (paramString.startsWith("on_stretch"))
      proceed = canPlay(4);
    else if (paramString.startsWith("welcome") && !this.presenter.getProgress().isWarmUpFirst())
      proceed = canPlay(2);
    else if (!paramString.startsWith("rest") && !paramString.startsWith("on_extra_practice"))
    {
      if (paramString.startsWith("complete"))
      {
        this.presenter.onItemComplete();
        proceed = false;
      }
      else if (paramString.startsWith("start"))
      {
        this.presenter.onItemStart();
      }
      else if ((paramString.startsWith("next_group") || paramString.startsWith("another_side"))
          && Calendar.getInstance().get(Calendar.SECOND) - this.lastFeedbackSecond == 0)
      {
        // the prompt was cut short within the same second, so schedule the steps again
        scheduleSteps(0);
        proceed = false;
      }
    }
    if (proceed && !this.presenter.isPaused())
      refreshCurrentUri();
  }

  @Override
  public void finish()
  {// 完成音频
    super.finish();
    playCommonAudio("complete_for_extra_practice", 0, true);
  }

  @Override
  public void playStep()
  {
    scheduleSteps(0);
  }
}
