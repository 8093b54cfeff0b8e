/*
 * Told of each status passed to the recorder's setStatus, after its step, and of any error text.
 */
package com.tellelix.audio.listener;

import com.tellelix.audio.state.MidAudioRecordStatus;

public interface IMidRecordStateListener {
    void onStateChange(MidAudioRecordStatus status);

    void onError(String msg);
}
