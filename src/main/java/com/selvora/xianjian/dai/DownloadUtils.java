package com.selvora.xianjian.dai;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 用系统 DownloadManager 下载 apk, 下载成功后打开安装界面
 */
public class DownloadUtils {

    private final Context mContext;
    private long mDownloadId = -1;
    private File mApkFile;

    public DownloadUtils(Context context) {
        mContext = context;
    }

    /**
     * 开始下载, 已在下载中或参数不对返回 false
     */
    public boolean downloadAPK(String url, String fileName) {
        if (mDownloadId != -1 || url == null || !url.startsWith("http")) {
            return false;
        }
        final DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mApkFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (mApkFile.exists()) {
            mApkFile.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationUri(Uri.fromFile(mApkFile));
        mDownloadId = manager.enqueue(request);
        mContext.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) {
                    return;
                }
                context.unregisterReceiver(this);
                boolean downloaded = isSuccessful(manager, mDownloadId);
                mDownloadId = -1;
                if (downloaded) {
                    install();
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        return true;
    }

    private static boolean isSuccessful(DownloadManager manager, long id) {
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        }
    }

    private void install() {
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".goad.fileprovider", mApkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
