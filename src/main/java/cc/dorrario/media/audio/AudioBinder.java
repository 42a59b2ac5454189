package cc.dorrario.media.audio;

import android.net.Uri;

/**
 * Queue-based cue player as the training side sees it. AudioPlayer is the binder that
 * AudioService returns.
 */
public interface AudioBinder {

    void setCallback(AudioCallback callback);

    void enqueue(Uri uri, int number, int repeat, boolean complete);

    void setVolume(float volume);

    boolean resume(String name);

    String playNext();

    void stopAll();

    boolean hasQueue();

    void seekTo(String name, int offset);

    void clearQueue();

    void pauseAll();
}
