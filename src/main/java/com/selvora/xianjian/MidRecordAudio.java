/*
 * Singleton that records microphone audio through MidAudioRecordManager, passes each finished file
 * to MidCloudObjectStorage for upload, and plays local files through a one-stream SoundPool.
 * startRecord checks the microphone permission, configures the manager once, and then drives it to
 * prepare and start. stopRecord stores the upload target, then stops and releases the recorder.
 * onResult, registered as the manager's result listener, uploads the file when a player id and
 * bucket are set and deletes it otherwise. RecordStatus is read and written only while holding its
 * own monitor.
 */
package com.selvora.xianjian;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.SoundPool;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellelix.audio.MidAudioRecordManager;
import com.tellelix.audio.listener.IMidRecordResultListener;
import com.tellelix.audio.listener.IMidRecordStateListener;
import com.tellelix.audio.state.MidAudioRecordStatus;
import com.tellelix.audio.state.MidRecordConfig;
import com.tellelix.cos.MidCloudObjectStorage;
import com.tellelix.cos.listener.IMidUploadCosListener;

import java.io.File;
import java.util.Locale;

public class MidRecordAudio implements IMidRecordResultListener, IMidRecordStateListener, SoundPool.OnLoadCompleteListener {
    private static final int DEFAULT_INVALID_STREAM_ID = 0;
    private static final int DEFAULT_INVALID_SOUND_ID = 0;
    private static final String RECORD_AUDIO_REQUEST_PERMISSION = Manifest.permission.RECORD_AUDIO;
    /**
     * Request code for the permission prompt; startRecord returns without recording while the
     * prompt is shown, so recording begins only on a later call made after access is granted.
     */
    private static final int RECORD_AUDIO_REQUEST_PERMISSION_CODE = 63219;
    private static final String RECORD_AUDIO_REQUEST_PERMISSION_TIP = "语音聊天需要访问麦克风，是否申请访问麦克风的权限？";

    /**
     * Upload target and recording flag shared by startRecord, stopRecord and onResult; the
     * instance held in status also serves as their lock.
     */
    private static class RecordStatus {
        private boolean isRecording = false;
        private String playerId = null;
        private String bucket = null;
        private String region = null;
        private String exData = null;
    }
    
    private final RecordStatus status = new RecordStatus();
    /**
     * Set by init so the recorder config and listeners are installed on the first startRecord
     * only.
     */
    private boolean isInit = false;

    private MidRecordAudio() {
    }

    private static MidRecordAudio instances;
    /**
     * Creates the single instance on first call.
     */
    public static MidRecordAudio getInstance() {
        if (instances == null) {
            instances = new MidRecordAudio();
        }
        return instances;
    }

    /**
     * Synchronized together with the isInit check so that concurrent first calls configure the
     * manager only once. Output is MP3 from 16-bit PCM at 16000 Hz, written under the external
     * cache dir, or under the internal files dir when that is null, e.g. <cacheDir>/record/audio/.
     */
    private synchronized void init(Context context) {
        if (isInit) {
            return;
        }

        isInit = true;
        MidRecordConfig midRecordConfig = new MidRecordConfig();
        midRecordConfig.setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT);
        midRecordConfig.setFormat(MidRecordConfig.RecordFormat.MP3);
        midRecordConfig.setSampleRate(16000);
        File sdCard = context.getExternalCacheDir();
        if (sdCard == null) {
            sdCard = context.getFilesDir();
        }
        midRecordConfig.setRecordDir(String.format(Locale.getDefault()
                , "%s/record/audio/", sdCard.getAbsolutePath()));
        MidAudioRecordManager.getInstance().setCurrentConfig(midRecordConfig);
        MidAudioRecordManager.getInstance().setRecordResultListener(this);
        MidAudioRecordManager.getInstance().setRecordStateListener(this);
    }

    public void setUploadCosListener(IMidUploadCosListener uploadCosListener) {
        this.uploadCosListener = uploadCosListener;
    }

    public void startRecord(Activity context) {
        // Without the permission, a dialog is shown and nothing is recorded on this call.
        if (!requestRecordAudioPermission(context)) {
            return;
        }

        init(context);
        synchronized (status) {
            // With the target cleared, any result that reaches onResult before the next stopRecord
            // is deleted, including a recording stopped just below if its file arrives in that
            // window.
            status.playerId = null;
            status.bucket = null;
            status.exData = null;

            if (status.isRecording) {
                // An unfinished recording is stopped and released before the manager is prepared
                // again.
                MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_STOP);
                MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_RELEASE);
            }
            status.isRecording = true;
        }
        MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_PREPARE);
        MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_START);
    }

    public void stopRecord(final String playerId, final String bucket, final String region, final String exData) {
        synchronized (status) {
            // A stop without a matching start is ignored, so no upload target is stored for it.
            if (!status.isRecording) {
                return;
            }
            // The target is stored before STOP is sent, so it is already in place if the manager
            // delivers the file while stopping.
            status.playerId = playerId;
            status.bucket = bucket;
            status.exData = exData;
            status.region = region;
            status.isRecording = false;
        }
        MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_STOP);
        MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_RELEASE);
    }

    @Override
    public void onStateChange(MidAudioRecordStatus midAudioRecordStatus) {
    }

    @Override
    public void onError(String msg) {
    }

    private IMidUploadCosListener uploadCosListener;
    @Override
    public void onResult(File result) {
        synchronized (status) {
            // Region and exData are not checked and may be null; without a player id and a bucket
            // the file is not kept.
            if (status.playerId != null && status.bucket != null) {
                MidCloudObjectStorage.getInstances().upload2Cos(status.playerId, result, status.bucket
                        , status.region, status.exData, uploadCosListener);
                return;
            }

            if (result.exists()) {
                // The result of delete is not checked.
                result.delete();
            }
        }
    }

    protected void onDestroy() {
        // Releases the recorder and the sound pool; the next playAudio rebuilds the pool.
        MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_RELEASE);
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    private SoundPool mSoundPool;
    /**
     * 0 means no active stream or loaded sound; SoundPool.play also returns 0 when it fails.
     */
    private int mStreamID = DEFAULT_INVALID_STREAM_ID;
    private int mSoundId = DEFAULT_INVALID_SOUND_ID;

    public void playAudio(String file) {
        File pcm = new File(file);
        // A missing file is ignored, and any current playback continues.
        if (pcm.exists()) {
            stopPlayAudio();
            createSoundPoolIfNeeded();
            // Playback begins later in onLoadComplete, once the pool has finished loading this
            // file.
            mSoundId = mSoundPool.load(file, 1);
        }
    }

    private void createSoundPoolIfNeeded() {
        if (mSoundPool == null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // Limited to one stream with media usage, so only one clip sounds at a time.
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(audioAttributes)
                    .build();
            mSoundPool.setOnLoadCompleteListener(this);
        }
    }

    public void stopPlayAudio() {
        if (mSoundPool != null) {
            // Resetting both IDs to 0 lets onLoadComplete start the next sound that loads.
            mSoundPool.stop(mStreamID);
            mStreamID = DEFAULT_INVALID_STREAM_ID;
            mSoundPool.unload(mSoundId);
            mSoundId = DEFAULT_INVALID_SOUND_ID;
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Plays only when no stream is active. It plays mSoundId rather than sampleId, at full
        // volume on both channels, with priority 0, no looping and normal rate.
        if (mSoundPool != null && mStreamID == DEFAULT_INVALID_STREAM_ID) {
            mStreamID = mSoundPool.play(mSoundId, 1f, 1f, 0,
                    0, 1.0f);
        }
    }

    private boolean requestRecordAudioPermission(final Activity activity) {
        // Returns true only when the permission is already granted. Otherwise it shows a
        // non-cancelable prompt; its confirm button requests the permission and its cancel button
        // only closes the dialog.
        if (ContextCompat.checkSelfPermission(activity, RECORD_AUDIO_REQUEST_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(RECORD_AUDIO_REQUEST_PERMISSION_TIP).setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{RECORD_AUDIO_REQUEST_PERMISSION},
                            RECORD_AUDIO_REQUEST_PERMISSION_CODE);
                }
            });
            builder.setNegativeButton("取消", null);
            AlertDialog message = builder.create();
            message.show();
            return false;
        }
        return true;
    }
}
