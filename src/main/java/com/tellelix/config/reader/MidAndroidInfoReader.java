/*
 * Builds a MidAndroidInfo snapshot in the constructor, holding device class, screen size, package
 * name and Build fields. Every read variant returns that same object, ignoring keys and running
 * callbacks synchronously.
 */
package com.tellelix.config.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tellelix.config.IMidReadable;
import com.tellelix.config.entity.MidAndroidInfo;

/**
 * android 基本信息读取
 */
public class MidAndroidInfoReader implements IMidReadable<MidAndroidInfo> {

    /**
     * android 基本信息
     */
    private final MidAndroidInfo androidInfo;

    public MidAndroidInfoReader(Context context) {
        androidInfo = new MidAndroidInfo();
        // The size bits are masked out of screenLayout; large and xlarge sizes count as "tablet",
        // small and normal as "phone".
        androidInfo.device = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "tablet" : "phone";
        androidInfo.resolution = getResolution(context);
        androidInfo.packageName = context.getPackageName();
        androidInfo.manufacturer = Build.MANUFACTURER;
        androidInfo.model = Build.MODEL;
        androidInfo.osVersion = Build.VERSION.RELEASE;
    }

    /**
     * @inheritDoc
     */
    @Override
    public MidAndroidInfo read() {
        return androidInfo;
    }

    @Override
    public MidAndroidInfo read(String key) {
        // The key is ignored and the whole info object is returned.
        return read();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void read(AsyncReadableResult<MidAndroidInfo> result) {
        // The callback receives the same object instance that read() returns.
        result.onResult(read());
    }

    @Override
    public void read(String key, AsyncReadableResult<MidAndroidInfo> result) {
        result.onResult(read());
    }

    /**
     * 读取 分辨率
     * @param context
     * @return 分辨率
     */
    private static String getResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The default display's metrics are filled in place and formatted width first, e.g. 1080
        // and 2340 give "1080 * 2340".
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels + " * " + outMetrics.heightPixels;
    }
}
