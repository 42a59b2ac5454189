/*
 * Queues the training audio on the shared AbstractAudioPresenter queue: a full stop, the
 * welcome-back track, the warm-up hint and the current item's cues. Completion callbacks then
 * advance the queue until complete_normally ends the session. Unlike the exam flow, it adds a
 * keep_up cue for timed items.
 */
package cc.dorrario.training.presenter.impl;

import cc.dorrario.db.entity.Action;
import cc.dorrario.media.audio.AudioCallback;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.training.presenter2.TrainingPresenter;
import cc.dorrario.training.presenter2.TrainingProgress;

import java.util.Calendar;

/**
 * Audio flow that opens with a welcome-back cue naming the rounded elapsed minutes.
 */
public class TrainingAudioPresenter extends AbstractAudioPresenter implements AudioCallback {

    public TrainingAudioPresenter(TrainingPresenter presenter) {
        super(presenter);
    }

    @Override
    public void playWelcome(boolean toStart) {
        startWarmUp(toStart);
    }

    private void startWarmUp(boolean toStart) {
        // Stops everything first, so any queued audio is dropped before the welcome.
        mediaPlayer.stopAll();
        boolean isGroupPending = presenter.isGroupPending();
        // The track key embeds the rounded minutes; for example, 37 elapsed minutes give
        // welcome_back_35.
        playCommonAudio("welcome_back_" + buildTimeText(), 0, false);
        int number = 1;
        number = playWarmUpHint(number);
        number = playNextStep(number);
        refreshCurrentUri();
    }

    // Queues the cues for the current item from the given index; index 0 restarts playback
    private int playNextStep(int mediaIndex) {
        if (mediaIndex == 0) {
            mediaPlayer.stopAll();
        }
        boolean startNow = mediaIndex == 0;
        TrainingProgress session = presenter.getProgress();
        TrainingItem prevAction = session.getPreviousItem();
        TrainingItem currentItem = session.getCurrentItem();
        if (!currentItem.hasFlag(1)) {
            if (prevAction != null && prevAction.hasFlag(1)) {
                playCommonAudio("start_training", mediaIndex++, false);
            }
        }
        Action currentAction = currentItem.getAction();
        // Timed items, whose action type is 0, get a keep_up cue before the group or side cue.
        if (session.isCurrentTimed()) {
            playCommonAudio("keep_up", mediaIndex++, false);
        }

        // Example from index 0 with a timed item and no pending group: keep_up 0, next_group 1,
        // name 2, number 3, unit 4, start 5, bgm 6, and 7 is returned.
        if (currentAction.getType() == 1 && currentItem.getGroup() == 1) {
            playCommonAudio("another_side", mediaIndex++, false);
        } else {
            if (presenter.isGroupPending()) {
                presenter.setGroupPending(false);
            } else {
                playCommonAudio("next_group", mediaIndex++, false);
            }
            playActionName(currentAction, mediaIndex++);
            mediaIndex = playNumber(currentItem.getTargetCount() - currentItem.getCount(), mediaIndex,
                    currentAction.getUnit());
        }
        playCommonAudio("start", mediaIndex++, false);
        if (currentAction.getType() == 3) {
            playBgm(currentAction, mediaIndex++, currentItem.getLength());
        } else {
            playBgm(currentAction, mediaIndex++, currentItem.getLength());
        }
        // Recorded for the same-second check in onTrackComplete.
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
        // complete_normally matches the "complete" prefix, so its completion calls
        // onSessionComplete instead of advancing.
        super.finish();
        playCommonAudio("complete_normally", 0, true);
    }

    @Override
    public void playStep() {
        playNextStep(0);
    }

}
