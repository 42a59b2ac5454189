package cc.dorrario.media.player;

import android.widget.MediaController;

/**
 * A video player that a media controller can drive.
 */
public interface VideoPlayer extends MediaController.MediaPlayerControl {
}
