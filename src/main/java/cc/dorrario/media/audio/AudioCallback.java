package cc.dorrario.media.audio;

/**
 * Track events reported by the AudioBinder. Event 1 marks the start of a repetition interval and
 * 2 its end.
 */
public interface AudioCallback {

    void onTrackStart(String name, int number);

    void onTrackComplete(String name);

    void onTrackError(String error);

    void onPlaybackEvent(int event);
}
