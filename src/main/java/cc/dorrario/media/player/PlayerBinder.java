package cc.dorrario.media.player;

/**
 * Takes the VideoPlayer that its controls act on.
 */
public interface PlayerBinder {

    void bindPlayer(VideoPlayer player);
}
