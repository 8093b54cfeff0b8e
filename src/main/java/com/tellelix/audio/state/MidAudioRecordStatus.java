/*
 * Lists the four commands MidAudioRecordManager.setStatus accepts, each mapped to one recorder
 * step.
 */
package com.tellelix.audio.state;

/**
 * 录音状态
 */
public enum MidAudioRecordStatus {
    AUDIO_RECORD_PREPARE,
    AUDIO_RECORD_START,
    AUDIO_RECORD_STOP,
    AUDIO_RECORD_RELEASE
}
