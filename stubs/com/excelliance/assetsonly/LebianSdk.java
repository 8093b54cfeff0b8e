// Stand-in for the asset-download SDK (not served here, not rebuilt). The app is installed as a
// small package; openDownload fetches the remaining assets listed by the asset server
// (ASSETS + "index", a line "name size" each) into the app's files, telling the callback each
// whole percent downloaded. Status: 0 not started, 1001 downloading, 1002 stopped (closeDownload),
// 1003 done, 1004 failed.
package com.excelliance.assetsonly;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LebianSdk {
    static final String ASSETS = "https://cdn.gamestudio.example/assets/";

    private static IDownloadProportionCallback callback;
    private static volatile int status;
    private static volatile boolean stop;

    public static void getDownloadProportion(Context context, IDownloadProportionCallback proportionCallback) {
        callback = proportionCallback;
    }

    /** Whether assets are still to be fetched. */
    public static boolean isSmallPkg(Context context) {
        return !new File(dir(context), "complete").exists();
    }

    public static int getDownloadStatus() {
        return status;
    }

    public static synchronized void openDownload(final Context context) {
        if (status == 1001 || !isSmallPkg(context)) {
            return;
        }
        status = 1001;
        stop = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    status = download(dir(context)) ? 1003 : 1002;
                } catch (Exception e) {
                    status = 1004;
                }
            }
        }).start();
    }

    public static void closeDownload(Context context) {
        stop = true;
    }

    private static boolean download(File dir) throws Exception {
        String[] lines;
        try (InputStream in = new URL(ASSETS + "index").openStream()) {
            lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("\n");
        }
        long total = 0;
        for (String line : lines) {
            total += Long.parseLong(line.split(" ")[1]);
        }
        long done = 0;
        int reported = 0;
        byte[] buffer = new byte[4096];
        for (String line : lines) {
            String name = line.split(" ")[0];
            try (InputStream in = new URL(ASSETS + name).openStream(); OutputStream out = new FileOutputStream(new File(dir, name))) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (stop) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    while (reported < done * 100 / total) {
                        reported++;
                        if (callback != null) {
                            callback.onDownloadProportion(reported);
                        }
                    }
                }
            }
        }
        return new File(dir, "complete").createNewFile();
    }

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "assetsonly");
        dir.mkdirs();
        return dir;
    }
}
