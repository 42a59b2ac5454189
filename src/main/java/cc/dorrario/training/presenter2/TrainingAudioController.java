package cc.dorrario.training.presenter2;

import cc.dorrario.media.audio.AudioBinder;
import cc.dorrario.media.audio.AudioCallback;

/**
 * Audio side of training. It is also the AudioCallback that the bound player reports track events
 * to.
 */
public interface TrainingAudioController extends AudioCallback {

    void stop();

    void bind(AudioBinder service);

    void setMuted(boolean muted);

    void finish();

    void startTraining(boolean resume);

    void pause();

    void startRest();

    void resume();

    void release();
}
