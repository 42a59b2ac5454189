package cc.dorrario.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import cc.dorrario.media.player.VideoPlayer;

/**
 * VideoView for the looping exercise videos. A loading view, when set, shows from the moment a
 * source is set until the video is prepared or dismissLoading is called.
 */
public class LeanVideoView extends VideoView implements MediaPlayer.OnPreparedListener, VideoPlayer {

    private View loadingView;

    public LeanVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(this);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
        dismissLoading();
    }

    public void dismissLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }
}
