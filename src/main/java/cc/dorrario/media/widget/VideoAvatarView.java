/*
 * Plays clips from an internal list by position and draws a stroke ring over the video. onPrepared
 * reads the play mode as each clip becomes ready, so a mode change applies from the next clip that
 * is prepared.
 */
package cc.dorrario.media.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Round avatar that plays one clip of a list at a time, e.g. the raw guide videos. next and
 * previous move through the list; start plays the clip that is current.
 */
public class VideoAvatarView extends VideoView implements MediaPlayer.OnPreparedListener {

    private final List<Uri> videos = new ArrayList<>();
    private final Settings settings = new Settings();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no clip has been chosen yet, so next must come first. previous before any next, or
     * next on an empty list, reads index -1 and throws.
     */
    private int index = -1;

    public VideoAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // A SurfaceView-based VideoView turns drawing off by default, and without this line draw
        // and the ring never run.
        setWillNotDraw(false);
        setOnPreparedListener(this);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public Settings getSettings() {
        return settings;
    }

    public void addVideo(Uri uri) {
        videos.add(uri);
    }

    public void next() {
        // The index stops at the last clip. With three clips, successive calls give 0, 1, 2, 2,
        // and the last clip is loaded again.
        if (index < videos.size() - 1) {
            index++;
        }
        setVideoURI(videos.get(index));
    }

    public void previous() {
        if (index > 0) {
            index--;
        }
        setVideoURI(videos.get(index));
    }

    public void stop() {
        stopPlayback();
    }

    public void release() {
        stopPlayback();
        videos.clear();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(settings.playMode == Settings.PLAY_MODE_LOOP);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Pulling the radius in by half the stroke keeps the ring inside the view. For example,
        // 100×80 at density 2 gives a stroke of 4 and a radius of 40 − 2 = 38.
        float half = circlePaint.getStrokeWidth() / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - half, circlePaint);
    }

    public static class Settings {
        /**
         * Mode 2 loops the current clip; any other mode plays it once.
         */
        public static final int PLAY_MODE_LOOP = 2;

        private int playMode;

        public void setPlayMode(int playMode) {
            this.playMode = playMode;
        }
    }
}
