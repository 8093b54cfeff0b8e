/*
 * Shows the SDK's loading spinner, toasts and message dialogs, all tied to one static
 * ProgressDialog created by init. Every toast and dialog takes its context from that instance, so
 * init must run first or they throw NullPointerException. Dialogs are MidNoNavigationBarDialog
 * instances used directly as AlertDialogs. Each is made non-cancelable, so only a button closes
 * it, and its last step is the hand-off to MidUtils.removeDialogNavigationBarShow. Exit dialogs
 * report through an IMidApiHandler, with ret 0 from the exit or confirm button and -1 from cancel.
 */
package com.tellelix.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tellelix.entity.result.MidResult;

public class MidPopupBox extends ProgressDialog {
    /**
     * Shared by all static helpers; a later init replaces it, so the context from the latest init
     * is the one used.
     */
    private static MidPopupBox loading = null;

    public static void init(Context context) {
        loading = new MidPopupBox(context);
    }

    private MidPopupBox(Context context) {
        super(context, ProgressDialog.THEME_HOLO_LIGHT);
    }

    public void noNavigationBarShow() {
        MidUtils.removeDialogNavigationBarShow(this);
    }

    public synchronized static void loadingBeg(String message) {
        // Without init the call does nothing. The dialog is an indeterminate spinner and
        // non-cancelable, so back cannot dismiss it.
        if (loading != null) {
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置loading框样式，这里为中圆加载样式
            loading.setMessage(TextUtils.isEmpty(message) ? "" : message);//文本
            loading.setIndeterminate(true);
            loading.setCancelable(false);
            loading.isShowing();
            loading.noNavigationBarShow();
            Window window = loading.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // A fixed 240 by 70 dp size, converted to pixels by MidUtils.dip2px and applied
                // after noNavigationBarShow has run.
                float width = 240;
                float high = 70;
                lp.width = MidUtils.dip2px(loading.getContext(), width);
                lp.height = MidUtils.dip2px(loading.getContext(), high);
                window.setAttributes(lp);
            }
        }
    }
    public synchronized static void loadingEnd() {
        if (loading != null) {
            // cancel dismisses the dialog and fires any cancel listener; without init nothing
            // happens.
            loading.cancel();
        }
    }

    public static void showToast(CharSequence msg) {
        Toast toast = Toast.makeText(loading.getContext(), msg, Toast.LENGTH_SHORT);
        // Centered on screen instead of the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showMessageBox(CharSequence title, CharSequence message) {
        MidPopupBox.showMessageBox(title, message, null);
    }

    public static void showMessageBox(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
        MidNoNavigationBarDialog builder = new MidNoNavigationBarDialog(loading.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // A null listener still lets the button close the dialog, since AlertDialog buttons
        // dismiss it after any click.
        builder.setButton(AlertDialog.BUTTON_POSITIVE, "确定", listener);
        builder.noNavigationBarShow();
    }

    public static void showMessageBox(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        MidNoNavigationBarDialog builder = new MidNoNavigationBarDialog(loading.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // Labels and button roles are crossed: the positive button shows 取消 (cancel) and runs
        // listener2, while the negative button shows 确定 (confirm) and runs listener1.
        builder.setButton(AlertDialog.BUTTON_POSITIVE, "取消", listener2);
        builder.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", listener1);
        builder.noNavigationBarShow();
    }

    public static void showExitMessageBox(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener1
            , DialogInterface.OnClickListener listener2) {
        MidNoNavigationBarDialog builder = new MidNoNavigationBarDialog(loading.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // The positive button labelled 确定 (confirm) runs listener1; the negative button labelled
        // 退出游戏 (exit game) runs listener2.
        builder.setButton(AlertDialog.BUTTON_POSITIVE, "确定", listener1);
        builder.setButton(AlertDialog.BUTTON_NEGATIVE, "退出游戏", listener2);
        builder.noNavigationBarShow();
    }

    public static void showForceExit(String message, final IMidApiHandler<MidResult> exitApiHandler) {
        MidNoNavigationBarDialog builder = new MidNoNavigationBarDialog(loading.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(message);
        builder.setCancelable(false);
        // This is the only button, so the user cannot stay. It reports ret 0, and exitApiHandler
        // must be non-null.
        builder.setButton(AlertDialog.BUTTON_NEGATIVE, "退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MidResult result = new MidResult();
                result.ret = 0;
                exitApiHandler.onResult(result);
            }
        });
        builder.noNavigationBarShow();
    }

    public static void showExit(final IMidApiHandler<MidResult> exitApiHandler) {
        MidNoNavigationBarDialog builder = new MidNoNavigationBarDialog(loading.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("要退出游戏？");
        builder.setCancelable(false);
        // Cancel reports ret -1 and confirm reports ret 0, the same code showForceExit uses for
        // exiting; the dialog closes either way.
        builder.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MidResult result = new MidResult();
                result.ret = -1;
                exitApiHandler.onResult(result);
            }
        });
        builder.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MidResult result = new MidResult();
                result.ret = 0;
                exitApiHandler.onResult(result);
            }
        });
        builder.noNavigationBarShow();
    }

    /**
     * AlertDialog subclass whose only addition is noNavigationBarShow, so each dialog can pass
     * itself to MidUtils.
     */
    public static class MidNoNavigationBarDialog extends AlertDialog {
        public MidNoNavigationBarDialog(Context context) {
            super(context);
        }

        public MidNoNavigationBarDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        public void noNavigationBarShow() {
            MidUtils.removeDialogNavigationBarShow(this);
        }
    }
}
