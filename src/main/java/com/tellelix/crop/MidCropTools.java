/*
 * Static helpers for crop output: scaling is handed to MidBitmapUtils, and saving writes a bitmap
 * as JPEG, reporting every failure as false rather than throwing.
 */
package com.tellelix.crop;

import android.graphics.Bitmap;

import com.tellelix.cos.MidBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪工具
 */
public class MidCropTools {

    /**
     * 缩放到指定宽高
     */
    public static Bitmap shrinkImage(Bitmap bitmap, int width, int height) {
        return MidBitmapUtils.compressBitmap1(bitmap, width, height);
    }

    /**
     * 保存为 jpg, overwrite 为 true 时先删除已有文件
     */
    public static boolean savePhotoToSDCard(Bitmap bitmap, String path, int quality, boolean overwrite) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // An existing file blocks the save unless overwrite is true and the delete succeeds.
        if (file.exists() && !(overwrite && file.delete())) {
            return false;
        }
        File dir = file.getParentFile();
        // Missing parent directories are created first; a failed mkdirs stops the save.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
