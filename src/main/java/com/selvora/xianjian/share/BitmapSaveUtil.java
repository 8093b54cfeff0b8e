/*
 * Saves a bitmap for sharing and returns a path string. From Android Q on it stores the bitmap
 * through the gallery; below Q it writes a file with the folder name Share.
 */
package com.selvora.xianjian.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class BitmapSaveUtil {

    /**
     * 生成分享文件 Android Q及以上保存到相册
     */
    public static String createShareFileByUtil(Context context, Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The file name is the current time in milliseconds with a .jpg extension, and the
            // result is the Uri path, or an empty string when no Uri comes back.
            Uri uri = BitmapUtil.saveBitmapToGallery(context, bitmap, System.currentTimeMillis() + ".jpg");
            if (uri != null) {
                return uri.getPath();
            }
            return "";
        } else {
            return createShareFileByUtil(bitmap,"");
        }
    }

    /**
     * 保存为文件并返回路径
     */
    private static String createShareFileByUtil(Bitmap bitmap, String suffix) {
        // Passes Share, 70 and the suffix, which is empty when reached from the public method; a
        // null file gives the fixed text below instead of a path.
        File file = BitmapUtil.saveBitmap(bitmap, "Share", 70, suffix);
        if (file != null) {
            return file.getAbsolutePath();
        }
        return "重新保存";
    }
}
