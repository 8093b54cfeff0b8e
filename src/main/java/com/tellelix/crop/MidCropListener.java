/*
 * Callback given one result string once a crop ends.
 */
package com.tellelix.crop;

/**
 * 裁剪结果回调: "success", "error", "cancel"
 */
public interface MidCropListener {
    void onResult(String result);
}
