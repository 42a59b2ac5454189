/*
 * Audio flow contract: bind to an AudioBinder, queue welcome and step cues, pause, resume, rest,
 * stop and finish, and receive playback callbacks as an AudioCallback.
 */
package cc.dorrario.training.presenter2;

import cc.dorrario.media.audio.AudioBinder;
import cc.dorrario.media.audio.AudioCallback;

public interface TrainingAudioController extends AudioCallback {

    void pause();

    void bind(AudioBinder service);

    void playWelcome(boolean firstLaunch);

    void finish();

    void resume(boolean restart);

    void stopAll();

    void startRest();

    void unbind();

    void playStep();
}
