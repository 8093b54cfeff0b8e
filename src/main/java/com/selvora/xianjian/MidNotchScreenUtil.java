/*
 * Estimates the pixel height of a screen notch for the running device. getNotchSize chooses a
 * per-brand routine from Build.BRAND. Each routine first checks whether a notch exists, using
 * reflection on vendor classes, a system feature flag or a system property, and only then returns
 * a size. A routine that fails or finds no notch yields 0, and a 0 result falls back to the left
 * safe inset of the activity's DisplayCutout. Reflection errors are caught and printed, so these
 * lookups report failure as false or 0 instead of throwing.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.tellelix.log.MidLog;

import java.lang.reflect.Method;

public final class MidNotchScreenUtil {
    /**
     * Brand codes returned by getDeviceBrand and switched on in getNotchSize; 0 means no keyword
     * matched.
     */
    public static final int DEVICE_BRAND_HUAWEI = 0x02;
    public static final int DEVICE_BRAND_OPPO = 0x01;
    public static final int DEVICE_BRAND_VIVO = 0x03;
    public static final int DEVICE_BRAND_XIAOMI = 0x04;

    /**
     * Feature flag passed to isFeatureSupport in hasNotchInScreenAtVivo.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;

    public static boolean hasNotchInScreenAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so invoke ignores the class object passed as receiver; a
            // missing class or method lands in the catch and leaves ret false.
            Object result = get.invoke(HwNotchSizeUtil);
            if (result != null) {
                ret = (boolean) result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getNotchSizeAtHuawei(Context context) {
        int[] ret = new int[]{0,0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // If the call fails, the {0,0} default stays and the method returns 0; a null or
            // one-element array also returns 0, and otherwise the second element is the size.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ret == null || ret.length < 2) {
            return 0;
        }
        return ret[1];
    }

    public static int getHuaweiNotchSize(Context context) {
        if (hasNotchInScreenAtHuawei(context)) {
            return getNotchSizeAtHuawei(context);
        }
        return 0;
    }

    public static boolean hasNotchInScreenAtOppo(Context context) {
        boolean ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        Log.d("NotchScreenUtil", "this OPPO device has notch in screen？" + ret);
        return ret;
    }

    public static int getNotchSizeAtOppo() {
        // A fixed value; no device query is made.
        return 0x00000050;
    }

    public static int getOppoNotchSize(Context context) {
        return hasNotchInScreenAtOppo(context) ? getNotchSizeAtOppo() : 0;
    }

    public static boolean hasNotchInScreenAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> FtFeature = classLoader.loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            Object result = get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
            if (result != null) {
                ret = (boolean) result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getNotchSizeAtVivo(Context context) {
        // Converts 32 dp to pixels with the display density, e.g. density 3.0 gives 96 and density
        // 2.75 gives 88; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, context.getResources().getDisplayMetrics());
    }

    public static int getVivoNotchSize(Context context) {
        if (hasNotchInScreenAtVivo(context)) {
            return getNotchSizeAtVivo(context);
        }
        return 0;
    }

    public static boolean hasNotchAtXiaomi(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads the integer property with default 0, so a device without it reports no notch;
            // only the value 1 counts as a notch.
            Object result = get.invoke(SystemProperties, "ro.miui.notch", 0);
            if (result == null) {
                return false;
            }

            int val = (int) result;
            if (val == 1) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getXiaomiNotchSize(Context context) {
        if (hasNotchAtXiaomi(context)) {
            // The status bar height is returned as the notch size.
            return getSysStatusBarHeight(context);
        }
        return 0;
    }

    private static int getSafeAreaSize(Activity activity) {
        // Root window insets are null until the decor view is attached, and then this returns 0;
        // when a cutout is present, only its left safe inset is returned.
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            MidLog.d("notch size: " + displayCutout);
            if (displayCutout != null) {
                return displayCutout.getSafeInsetLeft();
            }
        }

        return 0;
    }

    public static int getSysStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        // Looks up the framework dimension by name at runtime; getIdentifier returns 0 when the
        // name is unknown, which skips the read.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {// 根据资源ID取得该尺寸值
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        //避免特殊情况, 默认值
        if (statusBarHeight == 0) {
            statusBarHeight = 48;
        }
        return statusBarHeight;
    }

    public static int getDeviceBrand() {
        String deviceBrand = android.os.Build.BRAND;
        // Trimming and upper-casing let a padded or lower-case brand still match; the checks run
        // in order and the first substring match wins.
        deviceBrand = deviceBrand.trim().toUpperCase();
        if (deviceBrand.contains("HUAWEI") || deviceBrand.contains("HONOR")) {
            return DEVICE_BRAND_HUAWEI;
        }
        if (deviceBrand.contains("XIAOMI")) {
            return DEVICE_BRAND_XIAOMI;
        }
        if (deviceBrand.contains("OPPO")) {
            return DEVICE_BRAND_OPPO;
        }
        if (deviceBrand.contains("VIVO")) {
            return DEVICE_BRAND_VIVO;
        }
        return 0;
    }

    public static int getNotchSize(Activity activity) {
        int size = 0;
        switch (getDeviceBrand()) {
            case DEVICE_BRAND_OPPO:
                size = getOppoNotchSize(activity);
                break;
            case DEVICE_BRAND_HUAWEI:
                size = getHuaweiNotchSize(activity);
                break;
            case DEVICE_BRAND_XIAOMI:
                size = getXiaomiNotchSize(activity);
                break;
            case DEVICE_BRAND_VIVO:
                size = getVivoNotchSize(activity);
                break;
            default:
                break;
        }

        // Reached both for an unmatched brand and for a vendor routine that reported 0; the cutout
        // fallback can itself return 0.
        if (size == 0) {
            size = getSafeAreaSize(activity);
        }

        MidLog.d("notch size: " + size);
        return size;
    }
}
