package cc.dorrario.widgets;

import android.media.MediaRecorder;

import cc.dorrario.utils.Logger;

import java.io.File;

/**
 * Shared MediaRecorder wrapper that writes one voice message to the file set by setOutputFile.
 * After stop, release or cancel it is back in INITIALIZING and can record again.
 */
public class VoiceRecorder {

    public enum State { INITIALIZING, READY, RECORDING }

    private static VoiceRecorder instance;

    private MediaRecorder recorder;
    private String outputFile;
    private State state = State.INITIALIZING;

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public State getState() {
        return state;
    }

    public void setOutputFile(String path) {
        outputFile = path;
    }

    public void prepare() {
        try {
            new File(outputFile).getParentFile().mkdirs();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncodingBitRate(64);
            recorder.setOutputFile(outputFile);
            recorder.prepare();
            state = State.READY;
        } catch (Exception e) {
            // No microphone or no permission: nothing is written, so callers see no file.
            Logger.logDebug("VoiceRecorder", "prepare failed: " + e);
            releaseRecorder();
            state = State.INITIALIZING;
        }
    }

    public void start() {
        if (state != State.READY) {
            return;
        }
        try {
            recorder.start();
            state = State.RECORDING;
        } catch (Exception e) {
            Logger.logDebug("VoiceRecorder", "start failed: " + e);
            releaseRecorder();
            state = State.INITIALIZING;
        }
    }

    public void stop() {
        if (state == State.RECORDING) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopped right after start: no valid data, so the file is dropped.
                new File(outputFile).delete();
            }
        }
        releaseRecorder();
        state = State.INITIALIZING;
    }

    public void release() {
        releaseRecorder();
        state = State.INITIALIZING;
    }

    /**
     * Stops recording and deletes the file.
     */
    public void cancel() {
        stop();
        if (outputFile != null) {
            new File(outputFile).delete();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
