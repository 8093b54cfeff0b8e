/*
 * Records microphone audio into memory and turns it into an mp3 file. One shared instance is
 * driven through setStatus. PREPARE builds an AudioRecord from the current MidRecordConfig, and
 * START launches a reader thread that appends raw PCM to a shared buffer. STOP ends that thread,
 * encodes the buffer with LameEncoder and passes the file to the result listener, and RELEASE
 * frees the recorder. The state listener hears each status after its step has run, plus every
 * error message.
 */
package com.tellelix.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tellelix.audio.listener.IMidRecordResultListener;
import com.tellelix.audio.listener.IMidRecordStateListener;
import com.tellelix.audio.state.MidAudioRecordStatus;
import com.tellelix.audio.state.MidRecordConfig;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 录音: PREPARE 创建录音器, START 开始采集, STOP 结束并编码成文件回调, RELEASE 释放
 */
public class MidAudioRecordManager {

    private static MidAudioRecordManager instance;
    private MidRecordConfig config = new MidRecordConfig();
    private IMidRecordResultListener resultListener;
    private IMidRecordStateListener stateListener;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Written by the calling thread and read by the reader thread's loop, hence volatile. Clearing
     * it is how stop and release end that loop.
     */
    private volatile boolean recording;
    /**
     * Raw PCM for the current take. It is reset at each START and guarded by its own lock, because
     * the reader thread writes to it while stop copies it.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

    public static synchronized MidAudioRecordManager getInstance() {
        if (instance == null) {
            instance = new MidAudioRecordManager();
        }
        return instance;
    }

    public void setCurrentConfig(MidRecordConfig config) {
        this.config = config;
    }

    public void setRecordResultListener(IMidRecordResultListener listener) {
        this.resultListener = listener;
    }

    public void setRecordStateListener(IMidRecordStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Synchronized so status changes from different threads run one at a time. The listener is
     * told of the status even when the step reported an error or returned early.
     */
    public synchronized void setStatus(MidAudioRecordStatus status) {
        switch (status) {
            case AUDIO_RECORD_PREPARE:
                prepare();
                break;
            case AUDIO_RECORD_START:
                start();
                break;
            case AUDIO_RECORD_STOP:
                stop();
                break;
            case AUDIO_RECORD_RELEASE:
                release();
                break;
        }
        if (stateListener != null) {
            stateListener.onStateChange(status);
        }
    }

    @SuppressLint("MissingPermission")
    private void prepare() {
        // Releasing first means a repeated PREPARE never leaves an older recorder open.
        release();
        // The buffer is at least 2048 bytes, matching the reader's chunk size. This also covers a
        // negative error result from getMinBufferSize.
        int size = AudioRecord.getMinBufferSize(config.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, config.getEncodingConfig());
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(),
                    AudioFormat.CHANNEL_IN_MONO, config.getEncodingConfig(), Math.max(size, 2048));
        } catch (Exception e) {
            error("prepare: " + e.getMessage());
        }
    }

    private void start() {
        // Refuses a START with no prepared recorder, such as one after RELEASE, and a second START
        // while already recording.
        if (audioRecord == null || recording) {
            error("start: recorder not prepared");
            return;
        }
        pcm.reset();
        recording = true;
        audioRecord.startRecording();
        // The thread keeps its own reference, so a later prepare or release that replaces the
        // field does not change what it reads.
        final AudioRecord record = audioRecord;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (recording) {
                    // A negative result is an error code and ends the loop, while 0 simply reads
                    // again.
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        synchronized (pcm) {
                            pcm.write(buffer, 0, n);
                        }
                    } else if (n < 0) {
                        break;
                    }
                }
            }
        });
        recordThread.start();
    }

    private void stop() {
        if (!recording) {
            return;
        }
        // Clearing the flag lets the reader loop exit. The join waits at most one second so the
        // caller is not held indefinitely.
        recording = false;
        try {
            recordThread.join(1000);
        } catch (InterruptedException ignored) {
        }
        audioRecord.stop();
        byte[] data;
        // The copy is taken under the pcm lock in case the reader is still writing after a join
        // timeout.
        synchronized (pcm) {
            data = pcm.toByteArray();
        }
        // Encoding runs on the caller's thread while setStatus holds its lock. When encoding
        // fails, only an error is reported and no file is delivered.
        File file = encode(data);
        if (file != null && resultListener != null) {
            resultListener.onResult(file);
        }
    }

    private void release() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * 16 位单声道 PCM 编码为 mp3 文件
     */
    private File encode(byte[] data) {
        // The record directory must be set before STOP and is created if absent.
        File dir = new File(config.getRecordDir());
        if (!dir.exists() && !dir.mkdirs()) {
            error("encode: can't create " + dir);
            return null;
        }
        // The name is the current time in milliseconds followed by the format's extension.
        File file = new File(dir, System.currentTimeMillis() + config.getFormat().getExtension());
        // Describes the captured data as signed 16-bit little-endian mono at the configured rate,
        // so the config's encoding must stay 16-bit PCM.
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(config.getSampleRate(), 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int step = encoder.getPCMBufferSize();
            // Feeds PCM in chunks of the encoder's PCM buffer size, with the last chunk shorter.
            // For example, 10000 bytes with a step of 4608 go in as 4608, 4608 and 784.
            for (int off = 0; off < data.length; off += step) {
                int n = encoder.encodeBuffer(data, off, Math.min(step, data.length - off), mp3);
                out.write(mp3, 0, n);
            }
            // encodeFinish flushes frames the encoder still holds; an empty take writes only this
            // flush.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            return file;
        } catch (Exception e) {
            error("encode: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, after try-with-resources has closed the output stream.
            encoder.close();
        }
    }

    /**
     * Errors reach only the state listener; with none set, they are dropped.
     */
    private void error(String msg) {
        if (stateListener != null) {
            stateListener.onError(msg);
        }
    }
}
