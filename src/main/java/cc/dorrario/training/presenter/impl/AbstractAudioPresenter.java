/*
 * Drives cue tracks and background music for a training session through a bound AudioBinder.
 * Subclasses enqueue asset tracks and downloaded action audio at numbered queue positions, and
 * refreshCurrentUri starts the next queued track. When a track completes, the queue advances, or
 * the TrainingPresenter is told that an item started or the session ended. Playback event 2 counts
 * repetitions and finishes the item once it reaches its target. bind must run before any call that
 * uses mediaPlayer. Audio focus is requested on bind and resume and abandoned on pause.
 */
package cc.dorrario.training.presenter.impl;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import cc.dorrario.base.AppContext;
import cc.dorrario.base.StoragePaths;
import cc.dorrario.db.entity.Action;
import cc.dorrario.media.audio.AudioBinder;
import cc.dorrario.download.DownloadManager;
import cc.dorrario.training.presenter2.TrainingAudioController;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.training.presenter2.TrainingPresenter;
import cc.dorrario.utils.FileUtils;

import java.io.File;

abstract class AbstractAudioPresenter implements AudioManager.OnAudioFocusChangeListener, TrainingAudioController {

    protected TrainingPresenter presenter;
    /**
     * Null until the first bind. unbind checks for null, but the other playback methods assume it
     * is set.
     */
    protected AudioBinder mediaPlayer;
    /**
     * Absolute path of the media directory, or null when StoragePaths returns no directory.
     */
    protected String cacheFilePath;
    /**
     * File name of the last track enqueued as complete, or the last track returned by playNext.
     * resume and later bind calls resume this track.
     */
    protected String currentTrack;
    /**
     * Second of the minute, 0 to 59, at which a subclass last finished queuing a step. Subclasses
     * compare against it on track completion.
     */
    protected int lastQueuedSecond;

    public AbstractAudioPresenter(TrainingPresenter presenter) {
        setPresenter(presenter);
        File file = StoragePaths.getMediaDir();
        this.cacheFilePath = file != null ? file.getAbsolutePath() : null;
    }

    public void setPresenter(TrainingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void playWelcome(boolean firstLaunch) {
    }

    @Override
    public void finish() {
        mediaPlayer.stopAll();
    }

    @Override
    public void stopAll() {
        mediaPlayer.stopAll();
    }

    @Override
    public void startRest() {
        playRest();
    }

    @Override
    public void unbind() {
        if (mediaPlayer != null) {
            mediaPlayer.pauseAll();
        }
    }

    @Override
    public void resume(boolean restart) {
        requestAudioFocus();
        // A restart rebuilds the queue: bgm at position 1, repeated for the item length, and
        // "start" at position 0 as the complete track.
        if (restart) {
            mediaPlayer.clearQueue();
            playBgm(presenter.getCurrentItem().getAction(), 1, presenter.getCurrentItem().getLength());
            playCommonAudio("start", 0, true);
        } else {
            // Otherwise rewinds the current track and resumes it. If that fails while tracks
            // remain queued, the next queued track plays instead.
            mediaPlayer.seekTo(currentTrack, 0);
            if (!mediaPlayer.resume(currentTrack) && mediaPlayer.hasQueue()) {
                refreshCurrentUri();
            }
        }
    }

    protected int playWarmUpHint(int index) {
        if (presenter.getProgress().isWarmUpFirst()) {
            playCommonAudio("on_warm_up", index, false);
            index++;
        }
        return index;
    }

    @Override
    public void playStep() {
    }

    @Override
    public void onTrackStart(String key, int position) {
    }

    @Override
    public void onTrackComplete(String key) {
        boolean allowNext = true;
        // Order matters here: "start_training" must be tested before the plain "start" prefix,
        // which also matches it.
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
        }
        // Nothing advances while the presenter is paused; resume picks the queue up again.
        if (allowNext && !presenter.isPaused()) {
            refreshCurrentUri();
        }
    }

    @Override
    public void onTrackError(String s) {
    }

    @Override
    public void bind(AudioBinder service) {
        // The first bind keeps the service and registers this object for its callbacks. Later
        // binds only resume the current track, so a different service passed later is ignored.
        if (mediaPlayer == null) {
            mediaPlayer = service;
            mediaPlayer.setCallback(this);
            requestAudioFocus();
        } else {
            mediaPlayer.resume(currentTrack);
        }
    }

    @Override
    public void pause() {
        mediaPlayer.pauseAll();
        abandonAudioFocus();
    }

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) AppContext.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Volume is synced only when focus is granted; a refused request leaves the player volume
        // unchanged.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            adjustVolume();
        }
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) AppContext.getInstance().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Only regaining focus is handled, by reading the system volume again; focus losses
            // are ignored.
            case AudioManager.AUDIOFOCUS_GAIN:
                adjustVolume();
                break;
        }
    }

    private void adjustVolume() {
        AudioManager audioManager = (AudioManager) AppContext.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Maps the music stream level to a fraction between 0 and 1. For example, level 6 of a
        // maximum 15 gives 0.4.
        float unitVolume = (float) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(unitVolume);
    }

    @Override
    public void onPlaybackEvent(int event) {
        TrainingItem currentItem = presenter.getCurrentItem();
        int count = currentItem.getCount();
        int targetCount = currentItem.getTargetCount();
        boolean belowTarget = count < targetCount;
        // Event 2 counts one repetition of the current item
        if (event == 2) {
            // Counts only up to the target, so further events do not raise the count.
            if (belowTarget) {
                currentItem.setCount(++count);
                presenter.getProgress().saveItem(currentItem);
                belowTarget = count < targetCount;
            }
            Action action = currentItem.getAction();
            int times = action.getVideoLoopTimes();
            // The loop count is used as a modulus divisor, so it must be nonzero. refreshState
            // gets true when the count is a multiple of it, e.g. count 6 with 3 loops.
            presenter.refreshState(currentItem.getCount() % times == 0);
            // Example: count 5 and target 6. The event raises the count to 6 and belowTarget
            // becomes false. The item is then marked finished and saved, all playback stops, and
            // onItemFinished is called.
            if (!belowTarget) {
                currentItem.setFinished(true);
                presenter.getProgress().saveItem(currentItem);
                presenter.refreshState(currentItem.getCount() % times == 0);
                mediaPlayer.stopAll();
                presenter.onItemFinished();
            }
        }
    }

    protected final void refreshCurrentUri() {
        // Null means nothing is left to play, and currentTrack keeps the last track.
        String s = mediaPlayer.playNext();
        if (s != null) {
            currentTrack = s;
        }
    }

    // Elapsed minutes adjusted to a spoken value between 15 and 60
    protected String buildTimeText() {
        // Rounds on the last digit: 23 becomes 25, 28 becomes 30, 37 becomes 35, and 45 stays 45.
        // Values over 50 jump to 60, so the result is always one of 15, 20, 25, 30, 35, 40, 45, 50
        // or 60.
        int totalTimeInMinutes = presenter.getElapsedTime() / 60000;
        // Elapsed time is in milliseconds, and the rounding below works on the last digit of the
        // minutes.
        int mod5 = totalTimeInMinutes % 10;
        if (mod5 == 5) {
            mod5 = 0;
        } else {
            mod5 = mod5 % 5 > 2 ? 5 - (mod5 % 5) : -(mod5 % 5);
        }
        totalTimeInMinutes += mod5;
        // Clamping applies after rounding. For example, 12 rounds to 10 and then becomes 15; 51
        // rounds to 50 and stays 50; 53 rounds to 55 and becomes 60.
        if (totalTimeInMinutes < 15) {
            totalTimeInMinutes = 15;
        } else if (totalTimeInMinutes > 50) {
            totalTimeInMinutes = 60;
        }

        return totalTimeInMinutes + "";
    }

    protected void playRest() {
        mediaPlayer.stopAll();
        playCommonAudio("rest", 0, true);
    }

    /**
     * Enqueues the number track at index and the unit track at index+1, then returns index+2. For
     * example, playNumber(12, 3, 0) queues "number/12" at 3 and "piece" at 4, and returns 5.
     * Numbers above 250 play as 250, and any unit other than 0 uses "second".
     */
    protected int playNumber(int number, int index, int unit) {
        String unitTrack = unit == 0 ? "piece" : "second";
        int spokenNumber = number > 250 ? 250 : number;
        int nextIndex = index + 1;
        playCommonAudio("number/" + spokenNumber, index, false);
        playCommonAudio(unitTrack, nextIndex++, false);
        return nextIndex;
    }

    protected boolean canPlay(int track) {
        return presenter.canPlay(track);
    }

    private void playAsset(String type, String track, int number, int repeat, boolean complete) {
        Uri uri = Uri.parse(String.format("asset://media%c%s%c%s.mp3", File.separatorChar, type, File.separatorChar, track));
        mediaPlayer.enqueue(uri, number, repeat, complete);
        // Only a complete track becomes currentTrack, by file name.
        if (complete) {
            currentTrack = FileUtils.getFileName(uri);
        }
    }

    /**
     * Same as playAsset, but for a URI that is already built, such as a downloaded file.
     */
    private void playUri(Uri uri, int number, int repeat, boolean complete) {
        mediaPlayer.enqueue(uri, number, repeat, complete);
        if (complete) {
            currentTrack = FileUtils.getFileName(uri);
        }
    }

    protected void playCommonAudio(String track, int number, boolean complete) {
        playAsset("common", track, number, 0, complete);
    }

    protected void playBgm(Action action, int number, int repeat) {
        Uri uri = Uri.fromFile(DownloadManager.getDownloadFile(action.getBgmUrl()));
        // Bgm repeats item-length times and never becomes currentTrack.
        playUri(uri, number, repeat, false);
    }

    /**
     * The action name is queued to play once and, like bgm, never becomes currentTrack.
     */
    protected void playActionName(Action action, int number) {
        Uri uri = Uri.fromFile(DownloadManager.getDownloadFile(action.getNameUrl()));
        playUri(uri, number, 0, false);
    }
}
