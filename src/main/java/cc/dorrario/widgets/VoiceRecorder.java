/*
 * Records microphone audio into a WAV file using a background writer thread. prepare creates the
 * AudioRecord and moves to READY. start opens the file, reserves the header, and starts capture
 * and the writer; the writer fills in the header once its loop ends. stop ends that loop, waits
 * for the writer and frees the recorder. Calls go setOutputFile, prepare, start, then stop or
 * cancel, and start does nothing unless prepare succeeded.
 */
package cc.dorrario.widgets;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cc.dorrario.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Shared recorder that writes one voice message to the file set by setOutputFile, as a WAV file
 * (16-bit mono PCM at 8 kHz) filled by a reading thread. After stop, release or cancel it is back in
 * INITIALIZING and can record again.
 */
public class VoiceRecorder {

    public enum State { INITIALIZING, READY, RECORDING }

    private static VoiceRecorder instance;

    private static final int RATE = 8000;

    private AudioRecord recorder;
    private Thread writer;
    private String outputFile;
    /**
     * volatile because the writer thread polls it to know when to stop reading.
     */
    private volatile State state = State.INITIALIZING;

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
            int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is at least 2048 bytes, even if the reported minimum is smaller.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not initialized");
            }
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
            File file = new File(outputFile);
            file.getParentFile().mkdirs();
            final RandomAccessFile out = new RandomAccessFile(file, "rw");
            // Truncates any earlier recording, then writes 44 zero bytes that writeHeader later
            // overwrites with the real sizes.
            out.setLength(0);
            out.write(new byte[44]);
            final AudioRecord source = recorder;
            source.startRecording();
            state = State.RECORDING;
            writer = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[1024];
                    try {
                        // The loop ends once stop changes state or a read returns no data; either
                        // way the header is then written and the file closed.
                        for (int n; state == State.RECORDING && (n = source.read(buffer, 0, buffer.length)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        writeHeader(out);
                        out.close();
                    } catch (IOException e) {
                        Logger.logDebug("VoiceRecorder", "write failed: " + e);
                    }
                }
            });
            writer.start();
        } catch (Exception e) {
            Logger.logDebug("VoiceRecorder", "start failed: " + e);
            releaseRecorder();
            state = State.INITIALIZING;
        }
    }

    public void stop() {
        // Changing state first makes the writer leave its loop; joining waits until the header is
        // written and the file closed, and only then is the recorder released.
        state = State.INITIALIZING;
        if (writer != null) {
            try {
                writer.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            writer = null;
        }
        releaseRecorder();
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
        // Runs after stop has waited for the writer, so the file is no longer being written when
        // it is deleted.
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

    /** The 44-byte RIFF header of the PCM data that follows it. */
    private static void writeHeader(RandomAccessFile out) throws IOException {
        // RandomAccessFile writes big-endian, so each field is byte-reversed into the
        // little-endian order WAV uses; 2 seconds of audio is 32000 data bytes (8000 samples × 2
        // bytes × 2), giving a RIFF size of 32036.
        int data = (int) out.length() - 44;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + data));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(RATE));
        // Byte rate is samples per second times 2 bytes per mono 16-bit sample; the next two
        // fields are that block size and the bit depth.
        out.writeInt(Integer.reverseBytes(RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(data));
    }
}
