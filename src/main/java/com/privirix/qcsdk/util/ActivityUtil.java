/*
 * Keeps process-wide UI state for the SDK: the application, a main-thread handler, the SDK's own
 * screens and the last resumed activity. Lifecycle callbacks registered in init keep the last two
 * current. init must run before anything that reads appContext, such as showToast, getQcGameID or
 * getAppPackageName. Work from other threads reaches the UI through runOnUIThread, and the string
 * helpers read resources in the SDK's chosen language.
 */
package com.privirix.qcsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Activity and app helpers of the channel SDK.
 */
public class ActivityUtil {

    private static Application appContext;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The SDK's own screens, closed together by finishAll. */
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * The app's last resumed activity, cleared only when that same activity is destroyed, so it
     * may point at a paused or stopped one.
     */
    private static Activity currentActivity;

    public static void init(Application app) {
        appContext = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                // Every resumed activity of the app is tracked, not just the SDK's own.
                currentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Keeps destroyed screens out of the list even when they closed without finish or
                // finishAll.
                activities.remove(activity);
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void addActivity(Activity activity) {
        // Only screens added here are closed by finishAll. Adding one twice leaves two entries,
        // and each remove drops only one.
        activities.add(activity);
    }

    public static void finish(Activity activity) {
        // Removing again on destroy does no harm, because remove ignores an absent entry.
        activities.remove(activity);
        activity.finish();
    }

    public static void finishAll() {
        // Loops over a copy, so removals from the list while finishing cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public static void start(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void runOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs before this call returns; from any other thread it
        // is queued and runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** The string in the SDK's language; resName names it where the id is not known. */
    public static String getLocalizedString(Context context, int resId, String resName) {
        // A copy leaves the app's own configuration unchanged, and the SDK language applies only
        // to the new context.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(AppLanguageUtils.toLocale(AppLanguageUtils.getAppLanguage(context)));
        Context localized = context.createConfigurationContext(config);
        if (resId == 0) {
            // A zero id means the string is found by name in the app's package. A name that does
            // not exist stays 0, and getString then throws.
            resId = localized.getResources().getIdentifier(resName, "string", context.getPackageName());
        }
        return localized.getString(resId);
    }

    public static String getLocalizedString(int resId, String resName) {
        return getLocalizedString(appContext, resId, resName);
    }

    /** The string as shown, without its markup; its links are the caller's to set. */
    public static CharSequence getLocalizedText(Context context, int resId, String resName) {
        // toString drops the spans fromHtml builds, so tags vanish and entities are decoded: "a
        // &amp; b" reads "a & b".
        return Html.fromHtml(getLocalizedString(context, resId, resName), Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** The same string with its markup as literal text. */
    public static CharSequence getLocalizedText2(Context context, int resId, String resName) {
        return getLocalizedString(context, resId, resName);
    }

    /** A string resource by name, or null. */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // Unlike getLocalizedString, a missing name gives null instead of throwing, and the
        // context's own locale applies.
        return id == 0 ? null : context.getString(id);
    }

    public static void showToast(final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so a toast can show with no activity on screen.
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A message box over the current screen. */
    public static void openMsgBox(final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread just before showing; with no live current activity, the
                // message is dropped.
                if (currentActivity != null && !currentActivity.isFinishing()) {
                    new AlertDialog.Builder(currentActivity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }

    /** Opens the page in the browser; the title names it for the user. */
    public static void openWebView(String url, String title, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Throws if no app can handle the view intent, since startActivity is called directly.
        activity.startActivity(intent);
    }

    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The game's id in the SDK, from the manifest's meta-data "qc.game.id". */
    public static String getQcGameID() {
        try {
            Bundle meta = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            // Any meta-data value becomes text, so 1234 gives "1234". Missing meta-data or a
            // failed lookup gives "", while a missing key gives "null".
            return meta == null ? "" : String.valueOf(meta.get("qc.game.id"));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppPackageName() {
        return appContext.getPackageName();
    }

    public static String getGMT8Time(long millis) {
        // A new formatter per call, because SimpleDateFormat must not be shared between threads;
        // Locale.ROOT keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        // A fixed offset with no daylight saving, so midnight UTC reads 08:00:00.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(millis));
    }

    /**
     * Hides the system bars, immersive sticky.
     */
    public static void fullScreenMode(Activity activity) {
        Window window = activity.getWindow();
        // The layout flags let content sit under the bars, so it does not shift when a swipe
        // brings them back; sticky mode hides them again.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Lets the content use the display cutout on the short edges.
     */
    public static void adjustCutout(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The attributes must be set back on the window for the change to take effect.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }
}
