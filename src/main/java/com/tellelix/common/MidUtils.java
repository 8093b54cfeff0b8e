/*
 * Static helpers for immersive dialogs, dp-to-pixel conversion, BOM-based charset detection, MAC
 * address text, and whole-file UTF-8 reads and writes.
 */
package com.tellelix.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

/**
 * 工具类
 */
public final class MidUtils {

    private MidUtils() {
    }

    /**
     * 隐藏导航栏显示对话框
     */
    public static void removeDialogNavigationBarShow(Dialog dialog) {
        Window window = dialog.getWindow();
        // Without a window, the dialog is shown as is.
        if (window == null) {
            dialog.show();
            return;
        }
        // The window is non-focusable while it is shown so the system bars stay hidden. The
        // immersive flags are then applied to its decor view before focus is allowed again.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        fullScreenImmersive(window.getDecorView());
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 沉浸式全屏
     */
    public static void fullScreenImmersive(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; 10 dp at density 2.75 is 27.5
        // + 0.5, giving 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据文件头 (BOM) 判断文本编码, 读取后关闭流
     */
    public static String getTxtHead(InputStream in) throws IOException {
        try {
            byte[] head = new byte[3];
            // Only the first two of up to three bytes are checked: FF FE gives UTF-16LE, FE FF
            // gives UTF-16BE, and anything else gives UTF-8, including a UTF-8 BOM or a stream
            // shorter than two bytes.
            int n = in.read(head);
            if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE)
                return "UTF-16LE";
            if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF)
                return "UTF-16BE";
            return "UTF-8";
        } finally {
            in.close();
        }
    }

    /**
     * 读取网卡 mac, 12 位十六进制, 读不到返回空字符串
     */
    public static String getMacAddress(Context context, String interfaceName) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(interfaceName);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null)
                return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac)
                sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile())
            return null;
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length and filled by one read. An empty file, a
            // path that is not a file, or a read error all give null.
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            return n <= 0 ? null : new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeFile(String path, String content) {
        // Creates or overwrites the file. Any failure, including null content or a missing
        // directory, returns false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
