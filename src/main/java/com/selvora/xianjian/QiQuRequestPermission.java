/*
 * Runs runtime permission requests for one Activity and turns the grant results into a single
 * status for a caller-supplied handler. Each request gets a code, under which its handler and its
 * map of permission to necessary flag are kept. They stay until the Activity forwards the result
 * to onRequestPermissionsResult, which reports and removes them. The default set is filled lazily
 * and shrinks as optional permissions are denied. Dialog helpers retry the default request or send
 * the user to app settings and finish the Activity.
 */
package com.selvora.xianjian;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 请求权限。
 */
public final class QiQuRequestPermission {
    private static final String PERMISSION_WARING_TIPS =
            "请前往设置中手动打开相关权限，否则功能无法正常运行！";
    /**
     * Static and shared by every instance; pre-incremented, so the first code is 20001.
     */
    private static int minRequestCode = 20000;
    /**
     * Permission name to necessary flag.
     */
    private final Map<String, Boolean> defaultPermissions = new HashMap<>();
    private final SparseArray<RequestPermissionHandler> requestPermissionHandlers =
            new SparseArray<>();
    private final SparseArray<Map<String, Boolean>> permissions = new SparseArray<>();
    private Activity activity;

    /**
     * 请求权限处理类型。
     */
    public interface RequestPermissionHandler {
        void onResult(int status);
    }

    public QiQuRequestPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * 请求默认权限。
     *
     * @see RequestPermissionHandler
     */
    public void requestPermission(RequestPermissionHandler handler) {
        // If all defaults were removed as denied, the map is refilled with all three; if at least
        // one remains, the removed ones are not asked again.
        if (defaultPermissions.size() < 1) {
            addDefaultPermissions();
        }
        requestPermission(defaultPermissions, handler);
    }

    /**
     * 请求权限。
     *
     * @see RequestPermissionHandler
     */
    public void requestPermission(Map<String, Boolean> permissionMap, RequestPermissionHandler handler) {
        int code = getRequestCode();
        requestPermission(code, permissionMap, handler);
    }


    /**
     * 请求权限。
     *
     * @see RequestPermissionHandler
     */
    public void requestPermission(int requestCode, Map<String, Boolean> permissionMap, RequestPermissionHandler handler) {
        int size = permissionMap.size();
        // An empty map stores nothing and reports PERMISSION_NOT_EMPTY at once, without calling
        // the system.
        if (size > 0) {
            requestPermissionHandlers.put(requestCode, handler);
            permissions.put(requestCode, permissionMap);

            Set<String> keys = permissionMap.keySet();
            String[] permissionArray = keys.toArray(new String[0]);

            ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
        } else {
            handler.onResult(PERMISSION_NOT_EMPTY);
        }
    }

    /**
     * 请求权限结果回调。
     *
     * @param requestCode  请求代码
     * @param permissions  权限数组
     * @param grantResults 结果数组
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes this instance did not issue find no handler and are ignored.
        RequestPermissionHandler handler = requestPermissionHandlers.get(requestCode, null);
        if (null != handler) {
            Map<String, Boolean> permissionMap = this.permissions.get(requestCode, null);
            if (null != permissionMap) {
                // A denied permission that is absent from the map or marked optional leaves
                // SUCCESS. A necessary one denied while a rationale can still be shown gives
                // REFUSE, and one denied without rationale gives PROHIBIT, which REFUSE cannot
                // replace. Example: necessary A denied with rationale and B without, in either
                // order, ends as PROHIBIT. An empty grantResults array leaves SUCCESS.
                int status = SUCCESS;
                for (int i = 0, length = grantResults.length; i < length; ++i) {
                    if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                        String name = permissions[i];
                        if (permissionMap.containsKey(name)) {
                            Boolean necessary = permissionMap.get(name);
                            if (null != necessary && necessary) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
                                    if (PROHIBIT != status) {
                                        status = REFUSE;
                                    }
                                } else {
                                    status = PROHIBIT;
                                }
                            } else {
                                // Optional denials are dropped from the default set even when this
                                // request used a caller map.
                                defaultPermissions.remove(name);
                            }
                        }
                    }
                }
                // The map entry is removed before the handler runs; the handler entry only after
                // it returns.
                this.permissions.delete(requestCode);
                handler.onResult(status);
            } else {
                handler.onResult(REFUSE);
            }
            requestPermissionHandlers.delete(requestCode);
        }
    }

    /**
     * 显示权限提示。
     *
     * @see RequestPermissionHandler
     */
    public void showPermissionTips(String tips, RequestPermissionHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Not cancelable, so the user must either confirm, which reruns the default request with a
        // new code, or exit, which finishes the Activity.
        builder.setMessage(tips).setCancelable(false);
        // 设置确定按钮。
        setPermissionTipsConfirm(builder, handler);
        // 设置退出按钮。
        setPermissionTipsExit(builder);

        builder.create().show();
    }

    /**
     * 显示权限警告对话框。
     */
    public void showPermissionWaringDialog() {
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("警告！").setMessage(PERMISSION_WARING_TIPS)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goIntentSetting();
                        // Runs even if opening settings failed, since goIntentSetting only prints
                        // the exception.
                        activity.finish();
                    }
                }).show();
    }

    private void goIntentSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPermissionTipsConfirm(AlertDialog.Builder builder,
                                          final RequestPermissionHandler handler) {
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the default map was never filled, the handler gets PERMISSION_NOT_EMPTY
                // instead of a prompt.
                requestPermission(defaultPermissions, handler);
            }
        });
    }

    private void setPermissionTipsExit(AlertDialog.Builder builder) {
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }

    private void addDefaultPermissions() {
        // All three are optional, so denying them alone never yields REFUSE or PROHIBIT.
        defaultPermissions.put(Manifest.permission.READ_PHONE_STATE, false);
        defaultPermissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        defaultPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
    }

    private static int getRequestCode() {
        return ++minRequestCode;
    }

    /**
     * PROHIBIT outranks REFUSE when several necessary permissions are denied.
     */
    public static final int REFUSE = -1;
    public static final int PROHIBIT = -3;
    public static final int SUCCESS = 0;
    public static final int PERMISSION_NOT_EMPTY = -2;
}
