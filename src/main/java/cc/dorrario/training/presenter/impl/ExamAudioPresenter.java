/*
 * Queues the opening welcome track, the warm-up hint and each item's cue sequence on the shared
 * AbstractAudioPresenter queue, and closes with complete_for_exam. It extends the shared
 * completion handling with a same-second check on group and side cues, which can requeue the
 * current step.
 */
package cc.dorrario.training.presenter.impl;

import cc.dorrario.db.entity.Action;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.training.presenter2.TrainingPresenter;
import cc.dorrario.training.presenter2.TrainingProgress;

import java.util.Calendar;

public class ExamAudioPresenter extends AbstractAudioPresenter {

    ExamAudioPresenter(TrainingPresenter presenter) {
        super(presenter);
    }

    @Override
    public void playWelcome(boolean toStart) {
        // playWelcome queues the opening cues. The flag chooses the welcome track.
        startWelcome(toStart);
    }

    private void startWelcome(boolean toStart) {
        if (toStart) {
            playCommonAudio("welcome_to_lean", 0, false);
        } else {
            playCommonAudio("welcome_back_and_we_continue", 0, false);
        }
        // Position 0 holds the welcome, the warm-up hint takes 1 if present, and the step
        // continues after that. refreshCurrentUri then starts playback, because playNextStep only
        // starts playback itself from index 0.
        int number = 1;
        number = playWarmUpHint(number);
        playNextStep(number);
        refreshCurrentUri();
    }

    @Override
    public void playStep() {
        playNextStep(0);
    }

    // Queues the cues for the current item from the given index; index 0 restarts playback
    private int playNextStep(int mediaIndex) {
        // Index 0 means a fresh step: the queue is stopped first, and playback starts once the
        // cues are queued.
        if (mediaIndex == 0) {
            mediaPlayer.stopAll();
        }
        boolean startNow = mediaIndex == 0;
        TrainingProgress session = presenter.getProgress();
        TrainingItem currentItem = session.getCurrentItem();
        TrainingItem prevItem = session.getPreviousItem();
        Action currentAction = currentItem.getAction();
        // start_training is queued only when moving from a flag-1 item to an unflagged one.
        if (!currentItem.hasFlag(1)) {
            if (prevItem != null && prevItem.hasFlag(1)) {
                playCommonAudio("start_training", mediaIndex++, false);
            }
        }
        // The second group of a type-1 action gets only "another_side". Otherwise a pending group
        // flag is consumed in place of the "next_group" cue, and then the name and remaining count
        // follow.
        if (currentAction.getType() == 1 && currentItem.getGroup() == 1) {
            playCommonAudio("another_side", mediaIndex++, false);
        } else {
            if (presenter.isGroupPending()) {
                presenter.setGroupPending(false);
            } else {
                playCommonAudio("next_group", mediaIndex++, false);
            }
            playActionName(currentAction, mediaIndex++);
            // Example from index 0 with no start_training and no pending group: next_group 0, name
            // 1, number 2, unit 3, start 4, bgm 5, and 6 is returned.
            mediaIndex = playNumber(currentItem.getTargetCount() - currentItem.getCount(), mediaIndex,
                    currentAction.getUnit());
        }
        playCommonAudio("start", mediaIndex++, false);
        playBgm(currentAction, mediaIndex++, currentItem.getLength());
        lastQueuedSecond = Calendar.getInstance().get(Calendar.SECOND);
        if (startNow) {
            refreshCurrentUri();
        }
        return mediaIndex;
    }
    @Override
    public void onTrackComplete(String key) {
        boolean allowNext = true;
        if (key.startsWith("on_warm_up")) {
            allowNext = canPlay(1);
        } else if (key.startsWith("start_training")) {
            allowNext = canPlay(2);
        } else if (key.startsWith("on_stretch")) {
            allowNext = canPlay(4);
        } else if (key.startsWith("welcome") && !presenter.getProgress().isWarmUpFirst()) {
            allowNext = canPlay(2);
        } else if (key.startsWith("rest") || key.startsWith("on_extra_practice")) {
            allowNext = true;
        } else if (key.startsWith("complete")) {
            presenter.onSessionComplete();
            allowNext = false;
        } else if (key.startsWith("start")) {
            presenter.onItemStart();
        } else if (key.startsWith("next_group") || key.startsWith("another_side")) {
            int currentSecond = Calendar.getInstance().get(Calendar.SECOND);
            int diffSecond = currentSecond - lastQueuedSecond;
            if (diffSecond == 0) {
                playNextStep(0);
                allowNext = false;
            }
        }
        if (allowNext && !presenter.isPaused()) {
            refreshCurrentUri();
        }
    }

    @Override
    public void finish() {
        // Stops everything, then queues the exam completion track as complete. When it finishes,
        // the "complete" prefix calls onSessionComplete.
        super.finish();
        playCommonAudio("complete_for_exam", 0, true);
    }
}
