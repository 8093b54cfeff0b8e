/*
 * Receives the mp3 file produced when a recording stops and encodes without error.
 */
package com.tellelix.audio.listener;

import java.io.File;

/**
 * 录音完成, 返回录音文件
 */
public interface IMidRecordResultListener {
    void onResult(File result);
}
