/*
 * Holds one global crop callback in a static field; results are dropped while it is null.
 */
package com.tellelix.crop;

/**
 * 保存当前裁剪的回调
 */
public class MidListener {

    public static MidCropListener cropListener;

    public static void CropListenerResult(String result) {
        if (cropListener != null) {
            cropListener.onResult(result);
        }
    }
}
