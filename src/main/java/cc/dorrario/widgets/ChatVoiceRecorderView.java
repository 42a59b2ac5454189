/*
 * Records a voice message while the user holds the voice button, driven by touch events passed in
 * through ChatInputBox.TouchListener. A press starts recording into a file named from the current
 * chat user and the time. Releasing at or below the top of the touched view finishes it and gives
 * the path and length in seconds to VoiceListener. Releasing above it, or a cancelled gesture,
 * discards the recording. The view shows itself while recording, hides afterwards, and switches to
 * a cancel hint once the finger moves above the top. The recorder is the shared VoiceRecorder
 * instance, and recording starts only when it reports INITIALIZING.
 */
package cc.dorrario.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.dorrario.R;
import cc.dorrario.utils.Logger;

import com.hyphenate.chat.EMClient;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.util.Date;

public class ChatVoiceRecorderView extends FrameLayout implements ChatInputBox.TouchListener {
    private ImageView volumeImage;
    private TextView hintText;

    private VoiceRecorder recorder;
    private VoiceListener listener;
    private long recordStartTime;
    private String voicePath;

    /**
     * Fourteen frames, indexed 0 to 13, selected by animHandler.
     */
    private final int[] volumeFrames = new int[]{R.mipmap.chat_record_animate_01, R.mipmap.chat_record_animate_02,
            R.mipmap.chat_record_animate_03, R.mipmap.chat_record_animate_04, R.mipmap.chat_record_animate_05,
            R.mipmap.chat_record_animate_06, R.mipmap.chat_record_animate_07, R.mipmap.chat_record_animate_08,
            R.mipmap.chat_record_animate_09, R.mipmap.chat_record_animate_10, R.mipmap.chat_record_animate_11,
            R.mipmap.chat_record_animate_12, R.mipmap.chat_record_animate_13, R.mipmap.chat_record_animate_14};

    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the frame, so it must lie between 0 and 13, or the array access
            // throws.
            volumeImage.setImageResource(volumeFrames[msg.what]);
        }
    };

    public ChatVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ChatVoiceRecorderView(Context context) {
        this(context, null);
    }

    public ChatVoiceRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.widget_chat_voice_recorder, this);
        hintText = (TextView) findViewById(R.id.tv_op_hint);
        volumeImage = (ImageView) findViewById(R.id.im_volume_level);
        recorder = VoiceRecorder.getInstance();
    }

    public void showCancelHint() {
        hintText.setText(getContext().getString(R.string.release_to_cancel));
        volumeImage.setImageResource(R.mipmap.cancle_send_image);
    }

    public void showMoveUpHint() {
        hintText.setText(getContext().getString(R.string.move_up_to_cancel));
        volumeImage.setImageResource(R.mipmap.voice_record_mic_image);
    }

    public void setVoiceListener(VoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                showMoveUpHint();
                return true;
            case MotionEvent.ACTION_UP:
                // Releasing above the view cancels the recording
                if (event.getY() < 0) {
                    cancelRecording();
                } else {
                    // 401 means no file was found and is reported as a missing permission. A
                    // length of 0, for example a release after 800 ms, falls to the too-short
                    // message.
                    int length = finishRecording();
                    if (length == 401) {
                        Toast.makeText(getContext(), R.string.Recording_without_permission, Toast.LENGTH_SHORT).show();
                    } else if (length > 0 && voicePath != null) {
                        // The listener must be set before a successful recording, as it is called
                        // without a null check.
                        listener.onVoiceRecorded(voicePath, length);
                    } else {
                        Toast.makeText(getContext(), R.string.The_recording_time_is_too_short, Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on every release, so the view is hidden and any recording still in progress
                // is cancelled, whichever branch ran above.
                cancelRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving back down does not restore the move-up hint; only the next press does.
                if ((int) event.getY() < 0) {
                    showCancelHint();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelRecording();
                return true;
            default:
                return true;
        }
    }

    private void startRecording() {
        this.setVisibility(VISIBLE);
        // In any other state a press only shows the view, and voicePath keeps its previous value.
        if (VoiceRecorder.State.INITIALIZING == recorder.getState()) {
            String username = EMClient.getInstance().getCurrentUser();
            String fname = buildFileName(username);
            File file = new File(PathUtil.getInstance().getVoicePath() + "/" + fname);
            voicePath = file.getAbsolutePath();
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
            // Start time in milliseconds, which finishRecording subtracts from the stop time.
            recordStartTime = new Date().getTime();
            Logger.logDebug("voiceTime", recordStartTime + "");
        }
    }

    private void cancelRecording() {
        if (recorder.getState() == VoiceRecorder.State.RECORDING) {
            recorder.cancel();
        }
        this.setVisibility(INVISIBLE);
    }

    /**
     * Returns the recorded length in seconds, or 401 when no voice file was written.
     */
    private int finishRecording() {
        this.setVisibility(View.INVISIBLE);
        recorder.stop();
        recorder.release();
        Logger.logDebug("voiceEndTime", new Date().getTime() + "");
        // Example: a start at 10000 ms and a stop at 13700 ms give 3700 / 1000 = 3; part seconds
        // are dropped.
        int length = (int) (new Date().getTime() - recordStartTime) / 1000;
        // A missing file overrides the measured length with 401.
        if (voicePath == null || !new File(voicePath).exists()) {
            length = 401;
        }
        return length;
    }

    private String buildFileName(String user) {
        Time now = new Time();
        now.setToNow();
        // Appends the first 15 characters of Time.toString(), the local date and time to the
        // second in compact form, and .wav to the user name; two recordings in the same second get
        // the same name.
        return user + now.toString().substring(0, 15) + ".wav";
    }

    /**
     * time is in whole seconds, positive and never 401, and path is absolute.
     */
    public interface VoiceListener {
        void onVoiceRecorded(String path, int time);
    }
}
