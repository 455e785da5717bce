/*
 * Records the microphone into one in-memory byte buffer owned by a single shared instance. start
 * opens an AudioRecord and a background thread that appends each chunk it reads until stop clears
 * the flag, joins the thread and releases the recorder. The buffer outlives stop, so getBuffer
 * returns everything read since the last releaseOutput, even across several start and stop rounds.
 */
package com.elralio.test.Class;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;

/**
 * Singleton recording the microphone (16 kHz, mono, 16-bit PCM) into memory
 */
public class AudioRecordUtil {

    /**
     * 16000 mono samples a second of 2 bytes each gives 32000 bytes for every second recorded.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private static AudioRecordUtil instance;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Volatile so the reader thread sees the false written by stop and leaves its loop.
     */
    private volatile boolean recording = false;

    private AudioRecordUtil() {
    }

    public static synchronized AudioRecordUtil getInstance() {
        if (instance == null) instance = new AudioRecordUtil();
        return instance;
    }

    /**
     * Starts recording on its own thread; does nothing while already recording
     */
    public synchronized void start() {
        if (recording) return;
        // This minimum size is used both as the recorder's buffer size and as the size of each
        // read chunk.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        audioRecord.startRecording();
        recording = true;
        recordThread = new Thread(() -> {
            byte[] data = new byte[bufferSize];
            while (recording) {
                int read = audioRecord.read(data, 0, data.length);
                // A read that returns zero or a negative error code adds nothing to the buffer.
                if (read > 0) {
                    // Locking on the stream keeps these appends from interleaving with the copies
                    // and resets made from other threads.
                    synchronized (output) {
                        output.write(data, 0, read);
                    }
                }
            }
        });
        recordThread.start();
    }

    /**
     * Stops and releases the recorder; what was recorded stays in the buffer
     */
    public synchronized void stop() {
        if (!recording) return;
        recording = false;
        try {
            // Joining first means the thread is no longer inside read when the recorder is stopped
            // and released.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    /**
     * @return the bytes recorded since the last releaseOutput
     */
    public byte[] getBuffer() {
        synchronized (output) {
            return output.toByteArray();
        }
    }

    /**
     * Empties the buffer
     */
    public void releaseOutput() {
        synchronized (output) {
            output.reset();
        }
    }
}
