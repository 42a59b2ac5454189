package cc.dorrario.mvp.view;

/**
 * Exercise view supplied with separate video, audio and cover URLs.
 */
public interface VideoPlayerView extends IdentifyCodeView {
    String getVideoUrl();

    String getAudioUrl();

    String getCoverUrl();

    void playVideo();

    String getSubtitle();
}
