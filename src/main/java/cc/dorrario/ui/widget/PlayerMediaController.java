/*
 * Adapts a VideoPlayer to the platform MediaController widget. bindPlayer stores the player and
 * installs an inner MediaPlayerControl whose methods all forward to it, so the widget's play,
 * pause, seek and progress queries reach the VideoPlayer. bindPlayer has to run before the widget
 * is used.
 */
package cc.dorrario.ui.widget;

import android.content.Context;
import android.widget.MediaController;

import cc.dorrario.media.player.PlayerBinder;
import cc.dorrario.media.player.VideoPlayer;

public class PlayerMediaController extends MediaController implements PlayerBinder{

    private VideoPlayer player;

    public PlayerMediaController(Context context) {
        super(context);
    }

    @Override
    public void bindPlayer(VideoPlayer player) {
        this.player = player;
        // PlayerControl reads the outer player field on every call, so a later bindPlayer sends
        // all controls to the new player.
        PlayerControl control = new PlayerControl();
        setMediaPlayer(control);
    }

    /**
     * Holds no state of its own; each answer comes straight from the bound player.
     */
    class PlayerControl implements MediaPlayerControl {

        @Override
        public void start() {
            player.start();
        }

        @Override
        public void pause() {
            player.pause();
        }

        @Override
        public int getDuration() {
            return player.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            player.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return player.getBufferPercentage();
        }

        @Override
        public boolean canPause() {
            return player.canPause();
        }

        @Override
        public boolean canSeekBackward() {
            return player.canSeekBackward();
        }

        @Override
        public boolean canSeekForward() {
            return player.canSeekForward();
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }
    }

}
