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
public class ExtraPracticeAudioPresenter extends AbstractAudioPresenter
{
  public ExtraPracticeAudioPresenter(TrainingPresenter presenter)
  {
    super(presenter);
  }

  @Override
  public void playWelcome(boolean toStart)
  {
    startFlow(toStart);
  }

  private void startFlow(boolean toStart)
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
   * Queues prompts for the current item from the given slot and returns the next free slot. Called
   * with 0, it clears playback first and advances itself at the end. With any other slot it leaves
   * both to the caller.
   */
  private int scheduleSteps(int slot)
  {
    int startNow = 1;
    if (slot != 0)
      startNow = 0;
    if (startNow != 0)
      this.mediaPlayer.stopAll();
    TrainingProgress session = this.presenter.getProgress();
    TrainingItem prevItem = session.getPreviousItem();
    TrainingItem currentItem = session.getCurrentItem();
    // "start_training" plays only when moving from a flag-1 item to a non-flag-1 item.
    if ((!currentItem.hasFlag(1)) && (prevItem != null) && (prevItem.hasFlag(1)))
    {
      playCommonAudio("start_training", slot, false);
      slot++;
    }
    Action currentAction = currentItem.getAction();
    if (session.isCurrentTimed())
    {
      playCommonAudio("keep_up", slot, false);
      slot++;
    }
    // A type-1 action in group 1 gets only "another_side". Any other item announces the action and
    // the remaining count, for example targetCount 12 - count 4 = 8.
    if ((currentAction.getType() == 1) && (currentItem.getGroup() == 1))
    {
      playCommonAudio("another_side", slot, false);
      slot++;
    }
    else
    {
      // An attached presenter skips "next_group" once and has its flag cleared.
      if (this.presenter.isGroupPending())
        this.presenter.setGroupPending(false);
      else
      {
        playCommonAudio("next_group", slot, false);
        slot++;
      }
      playActionName(currentAction, slot);
      // The count takes slot + 1 because the action uses slot.
      slot = playNumber(currentItem.getTargetCount() - currentItem.getCount(), slot + 1, currentAction.getUnit());
    }
    playCommonAudio("start", slot, false);
    int bgmSlot = slot + 1;
    playBgm(currentAction, bgmSlot, currentItem.getLength());
    int nextSlot = bgmSlot + 1;

    // Only the seconds field (0–59) is stored. onTrackComplete compares it to spot a prompt that ended
    // within the same second.
    this.lastQueuedSecond = Calendar.getInstance().get(Calendar.SECOND);
    if (startNow != 0)
      refreshCurrentUri();
    return nextSlot;
  }

  /**
   * Warm-up, start_training, stretch and a welcome with no warm-up first advance only if canPlay allows.
   * "complete" finishes the training and never advances. Any advance also needs the presenter to
   * be unpaused.
   */
  @Override
  public void onTrackComplete(String key)
  {
    boolean proceed = true;
    if (key.startsWith("on_warm_up"))
      proceed = canPlay(1);
    else if (key.startsWith("start_training"))
      proceed = canPlay(2);
    else if (key.startsWith("on_stretch"))
      proceed = canPlay(4);
    else if (key.startsWith("welcome") && !this.presenter.getProgress().isWarmUpFirst())
      proceed = canPlay(2);
    else if (!key.startsWith("rest") && !key.startsWith("on_extra_practice"))
    {
      if (key.startsWith("complete"))
      {
        this.presenter.onSessionComplete();
        proceed = false;
      }
      else if (key.startsWith("start"))
      {
        this.presenter.onItemStart();
      }
      else if ((key.startsWith("next_group") || key.startsWith("another_side"))
          && Calendar.getInstance().get(Calendar.SECOND) - this.lastQueuedSecond == 0)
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
