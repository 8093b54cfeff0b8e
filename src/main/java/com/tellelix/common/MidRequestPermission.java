/*
 * Logs the outcome of a permission request. The first denied entry logs a warning listing every
 * permission and stops; otherwise one debug line records that all were granted.
 */
package com.tellelix.common;

import android.content.pm.PackageManager;

import com.tellelix.log.MidLog;

import java.util.Arrays;

/**
 * 权限申请结果, 所有结果先经过这里
 */
public class MidRequestPermission {

    private MidRequestPermission() {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only indices present in both arrays are checked, so an empty result array is logged as
        // granted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                MidLog.w("request " + requestCode + " denied: " + Arrays.toString(permissions));
                return;
            }
        }
        MidLog.d("request " + requestCode + " granted: " + Arrays.toString(permissions));
    }
}
