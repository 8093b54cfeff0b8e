/*
 * Simulates the Android system and the Unity player around the app under Robolectric. The Host
 * owns the activity stack, the local server and the list of messages sent to Unity. Every public
 * action (invoke, eval, click, type, pick, back, navigate) ends with settle. settle advances the
 * clock and the main looper, then calls follow, which prints logs, serves web pages and downloads,
 * builds newly started activities, grants permissions and tears down finished activities. launch
 * or launchLoggedIn must run first, because game() and server stay null until then. Queries such
 * as lastUnity, countUnity, logged, find and screen only read the recorded state.
 */
package com.selvora.xianjian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.PlayStore;
import com.unity3d.player.UnityPlayer;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the Android host and the Unity game around the app under Robolectric: launches the
 * launcher activity, follows every activity the app starts, grants what it asks for, and records
 * each message sent to Unity. The start command and the tests drive the app through it.
 */
public class Host {

    /**
     * Appended by the listener set in the constructor; every access in this class holds the list's
     * lock.
     */
    public final List<String> unityMessages = new ArrayList<>();
    /**
     * Null until launch starts it; tests flip its failure switches directly.
     */
    public LocalServer server;
    /**
     * Controllers in start order, the last one on top; start pushes onto it and follow removes
     * finished entries.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Consumer<String> log;
    /**
     * How many shown toasts screen() has already listed, so that each call lists only newer ones.
     */
    private int toastsSeen = 0;
    /**
     * Compared by identity, because getLastRequestedPermission returns the same request object on
     * every pass until a new one is made, and each request must be granted once.
     */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    public Host(Consumer<String> log) {
        this.log = log;
        // Registered in the constructor, so messages sent during launch are captured too.
        UnityPlayer.setMessageListener((gameObject, method, message) -> {
            synchronized (unityMessages) {
                unityMessages.add(message);
            }
            log.accept("-> Unity " + message);
        });
    }

    public void launch() {
        try {
            // The server starts before the launcher activity, so requests made while it is created
            // find it.
            server = LocalServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("the local server stand-in did not start", e);
        }
        // The store's catalogue, as the game's products are set up on Google Play.
        PlayStore.addProduct("com.privirix.xjqxz.ggp.sea.6", "inapp", 990000, "USD");
        PlayStore.addProduct("com.privirix.xjqxz.ggp.sea.30", "inapp", 4990000, "USD");
        Application app = RuntimeEnvironment.getApplication();
        // the device has the Play Store app, which in-app reviews are asked of
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // ChannelServicesTest removes this package again to make the review flow fail.
        shadowOf(app.getPackageManager()).installPackage(playStore);
        // and its Android id, which a device always has, the same for every launch
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", new Random().nextLong()));
        }
        // Resolves the manifest's launcher activity, which start then builds as a class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher);
        // Gives the launch's own requests and timers 300 ms to come back.
        settle(300);
    }

    /** Launches the game and has Unity's Init log the player in; false when no login came. */
    public boolean launchLoggedIn() {
        launch();
        invoke("Init", "10");
        // Success means a message containing "Login" reached Unity within waitFor's 15 s.
        return waitFor(() -> lastUnity("\"Login\"") != null);
    }

    /** Runs the main looper while background work (requests, timers) comes back, for about ms. */
    public void settle(long ms) {
        // The loop always runs at least one pass, and one more after the deadline, so even
        // settle(0) runs the looper and follow twice. The 10 ms sleep lets background threads
        // progress between passes; an interrupt returns at once and skips the final pass.
        long end = System.currentTimeMillis() + ms;
        do {
            runMainLooper();
            follow();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        runMainLooper();
        follow();
    }

    /**
     * Start of the real-time interval not yet added to the app's clock.
     */
    private long clockMovedAt = System.nanoTime();

    /**
     * Moves the app's clock on with real time, so timers and countdowns run as on a device. Then
     * runs what the main looper has due now, at most a bounded number of tasks, as a device does
     * between two frames: a layout listener that asks for a new layout each pass then goes on
     * frame by frame instead of holding the host forever.
     */
    private void runMainLooper() {
        long now = System.nanoTime();
        // If 12 ms of real time passed since the last call, the app's clock moves 12 ms, so a task
        // posted 10 ms ahead becomes due.
        ShadowSystemClock.advanceBy(Duration.ofNanos(now - clockMovedAt));
        clockMovedAt = now;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The cap of 200 stops a task that reposts itself from holding the loop; whatever is left
        // runs on the next pass.
        for (int i = 0; i < 200 && !main.isIdle(); i++) {
            main.runOneTask();
        }
    }

    /** Runs the app until the condition holds, for at most 15 s (background requests take their time). */
    public boolean waitFor(BooleanSupplier condition) {
        // The condition is checked before any settling, so a true condition returns at once. The
        // deadline is only checked after a failed check, so the last 50 ms settle may run past 15
        // s.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(50);
        }
        return true;
    }

    /** How many messages to Unity hold the given text. */
    public int countUnity(String contains) {
        // Counts messages, not occurrences: a message holding the text twice counts once.
        int n = 0;
        synchronized (unityMessages) {
            for (String message : unityMessages) {
                if (message.contains(contains)) {
                    n++;
                }
            }
        }
        return n;
    }

    public Activity top() {
        // Null before launch, or after every activity has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public QiQuActivity game() {
        // Scans from the bottom, so the first QiQuActivity started wins. When none is on the stack
        // the result is null, and invoke and eval then throw NullPointerException.
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() instanceof QiQuActivity) {
                return (QiQuActivity) c.get();
            }
        }
        return null;
    }

    public void invoke(String name, String json) {
        game().invoke(name, json);
        // Settling after the call lets its immediate effects, such as new activities or Unity
        // messages, show before the caller checks them.
        settle(300);
    }

    public String eval(String name, String json) {
        // The result is taken before settling; answers that arrive later come as Unity messages
        // instead.
        String result = game().eval(name, json);
        settle(300);
        return result;
    }

    /** How many of the app's log lines hold the given text. */
    public static int logged(String contains) {
        // Counts over every log line recorded so far, not only those follow has printed.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            n += item.msg.contains(contains) ? 1 : 0;
        }
        return n;
    }

    /** The last message to Unity that holds the given text, or null. */
    public String lastUnity(String contains) {
        synchronized (unityMessages) {
            for (int i = unityMessages.size() - 1; i >= 0; i--) {
                if (unityMessages.get(i).contains(contains)) {
                    return unityMessages.get(i);
                }
            }
        }
        return null;
    }

    /** The last request that went outside the app, and the activity that made it. */
    private Intent outside;
    private Activity outsideFrom;

    private void start(Intent intent) {
        // An intent with no component, or naming a class that is not on the classpath, cannot be
        // built here and counts as leaving the app.
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls = null;
        try {
            if (component != null) {
                cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            }
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null) {
            // Permission requests are left out, because follow answers them by granting directly.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                log.accept("-> started outside the app: " + intent.getAction() + " " + intent.getData());
                outside = intent;
                outsideFrom = top();
            }
            return;
        }
        log.accept("-> activity " + cls.getSimpleName());
        // Building with the intent makes the new activity's getIntent return it, extras included.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) {
            // the activity it covers is paused, and resumed when it is on top again
            stack.get(stack.size() - 1).pause();
        }
        stack.add(controller);
        // Frames wait for the clock while it starts, so the start's own idle ends even when a
        // layout listener asks for a new layout each pass; the host's ticks then draw them.
        ShadowChoreographer.setPaused(true);
        try {
            // setup runs the whole create-to-resume sequence; the finally un-pauses frames even
            // when setup throws.
            controller.setup();
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    /** Opens an activity of the app by its class name or simple name, as the activity manager would. */
    public boolean startActivity(String name) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The first manifest entry matching the full name, or ending in "." plus the simple
            // name, is started; no match returns false without settling.
            for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.equals(name) || info.name.endsWith("." + name)) {
                    start(new Intent().setClassName(app, info.name));
                    settle(300);
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /** The page a web view shows, as the host's page engine last loaded it. */
    private static final class Page {
        /**
         * The last url and the identity of the last loadData call joined by "#", which tells a new
         * load apart from the same page seen again.
         */
        String seen;
        String url;
        String text;
    }

    /**
     * Weak keys, so web views of destroyed activities do not stay reachable through this map.
     */
    private final Map<WebView, Page> pages = new WeakHashMap<>();

    /**
     * Plays the web engine: a web view that was given a new page fetches it (http and https from
     * the servers, data as given) and then tells its client that the page finished, or failed.
     */
    private void loadPages(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            ShadowWebView shadow = shadowOf(web);
            String lastUrl = shadow.getLastLoadedUrl();
            ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
            String seen = lastUrl + "#" + System.identityHashCode(data);
            Page page = pages.get(web);
            if ((lastUrl != null || data != null) && (page == null || !seen.equals(page.seen))) {
                // whichever of the url and the data changed since the last load is the new page
                boolean newUrl = lastUrl != null && (page == null || !page.seen.startsWith(lastUrl + "#"));
                page = new Page();
                page.seen = seen;
                page.url = newUrl ? lastUrl : "data:" + data.data;
                page.text = newUrl ? "" : data.data;
                pages.put(web, page);
                String url = page.url;
                int status = 200;
                // Both http and https start with "http"; other schemes are not fetched and count
                // as status 200.
                if (url.startsWith("http")) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        status = connection.getResponseCode();
                        // A status other than 200 leaves the text empty, and an IOException gives
                        // status -2 with nothing read.
                        page.text = status == 200 ? new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
                    } catch (IOException e) {
                        status = -2;
                    }
                }
                WebViewClient client = shadow.getWebViewClient();
                // On success the client sees the page start and finish; otherwise it gets
                // onReceivedError with the status as its error code.
                if (client != null && status == 200) {
                    client.onPageStarted(web, url, null);
                    client.onPageFinished(web, url);
                } else if (client != null) {
                    client.onReceivedError(web, status, "HTTP " + status, url);
                }
                log.accept("-> page " + url + " (" + status + ")");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Follows a link of the page shown: the web view's client may take it, else the page loads. */
    public boolean navigate(String url) {
        // Looks only inside the dialog on top, or else the top activity. When the client's
        // shouldOverrideUrlLoading returns true the app has taken the link and nothing loads.
        WebView web = findWebView(window());
        if (web == null) {
            return false;
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        settle(300);
        return true;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are scanned last to first, so the last-added shown web view wins; isShown
            // also requires every ancestor to be visible.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Index of the first log line not printed yet.
     */
    private int logsSeen = 0;

    /**
     * Prints the app's new log lines of level INFO and up, starts what the app started, grants
     * what it asked for, and closes what it finished.
     */
    private void follow() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The log list grows between passes; the index makes each line print once.
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.type >= Log.INFO) {
                log.accept("[log] " + item.tag + ": " + item.msg);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Pages and downloads are served in the current window before new activities are built.
        // Activities that their callbacks start are picked up by the loop below in the same pass.
        loadPages(window());
        download(app);
        Intent next;
        // Drains the queue, so activities started while another starts are also built, in order.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
            // add returns false for a request already handled, so each request is granted and
            // answered once.
            if (asked != null && answered.add(asked)) {
                // Granting every requested permission makes later permission checks report them as
                // granted.
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                // as the platform's answer does, so that the next request is asked and not refused at once
                ReflectionHelpers.setField(c.get(), "mHasCurrentPermissionsRequest", false);
                c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
        }
        // Walks from the top down, so removing index i leaves the indices below it valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                // Only the top activity is resumed; those below were paused by start when they
                // were covered.
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop) {
                    c.pause();
                }
                c.stop().destroy();
                if (i > 0) {
                    Activity parent = stack.get(i - 1).get();
                    try {
                        // Hands the finished activity's result code and data to the one below it,
                        // as onActivityResult would.
                        shadowOf(parent).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
                                shadowOf(c.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without a request code: no result to hand back
                    }
                    // The activity below is only resumed when the one that finished was on top.
                    if (wasTop) {
                        stack.get(i - 1).resume();
                    }
                }
            }
        }
    }

    /**
     * Download ids already served; the query returns every request each time, so this keeps each
     * fetch to one.
     */
    private final Set<Long> downloaded = new HashSet<>();

    /**
     * Plays the system's download service: fetches each request enqueued since to its
     * destination, marks it successful or failed, and broadcasts that it is complete.
     */
    private void download(Application app) {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        List<Long> ids = new ArrayList<>();
        // Ids are collected and the cursor closed before any request is served.
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
            }
        }
        for (long id : ids) {
            if (!downloaded.add(id)) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(shadowOf(manager).getRequest(id));
            int status = DownloadManager.STATUS_SUCCESSFUL;
            // Fetching through URL handles both file and http sources. Any IOException marks the
            // download failed, and the broadcast is still sent, so listeners see both outcomes.
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                Files.copy(in, Paths.get(shadow.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                status = DownloadManager.STATUS_FAILED;
            }
            shadow.setStatus(status);
            log.accept("-> download " + shadow.getUri() + (status == DownloadManager.STATUS_FAILED ? " failed" : " done"));
            // setPackage limits the completion broadcast to the app's own receivers.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
        }
    }

    /** The dialog shown over the top activity, or null; an activity opened on top covers its dialogs. */
    private Dialog dialog() {
        // Only the latest dialog is considered; earlier dialogs that are still showing are
        // ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context owner = dialog.getContext();
        // Unwraps wrappers such as theme contexts until an Activity or a plain context is reached.
        // A dialog whose context leads to no activity always counts as on top.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner instanceof Activity && owner != top() ? null : dialog;
    }

    /** The view tree of the dialog on top, else of the top activity. */
    private View window() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        // Null before any activity exists; the walkers below all return early on null.
        return top() == null ? null : top().getWindow().getDecorView();
    }

    public String screen() {
        StringBuilder sb = new StringBuilder();
        Dialog dialog = dialog();
        // The first line names the dialog or activity on top, or "none" before launch.
        sb.append(dialog != null ? "dialog " + dialog.getClass().getSimpleName()
                : "activity " + (top() == null ? "none" : top().getClass().getSimpleName())).append('\n');
        describe(window(), unnamedClickables(), sb);
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts shown since the last call are listed; the count is then remembered in
        // toastsSeen.
        for (int i = toastsSeen; i < toasts.size(); i++) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsSeen = toasts.size();
        return sb.toString();
    }

    private void describe(View view, List<View> unnamed, StringBuilder sb) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            Page page = pages.get(view);
            sb.append("  WebView ").append(page == null ? null : page.url).append('\n');
            // Lists anchors in the loaded text: an href value and the text up to the next tag. For
            // example, <a href="/x">Help</a> gives link "Help" /x.
            Matcher link = Pattern.compile("href=\"([^\"]*)\"[^>]*>([^<]*)<").matcher(page == null ? "" : page.text);
            while (link.find()) {
                sb.append("    link \"").append(link.group(2)).append("\" ").append(link.group(1)).append('\n');
            }
        }
        String id = idName(view);
        if (id == null && unnamed.contains(view)) {
            // A clickable with no id gets its 1-based place among unnamedClickables, such as "@2".
            id = "@" + (unnamed.indexOf(view) + 1);
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            sb.append("  ").append(view.getClass().getSimpleName());
            if (id != null) {
                // Resource ids print with "#" and placeholders as they are, so lines read Button
                // #btn_ok "OK" or ImageView @2.
                sb.append(id.startsWith("@") ? " " : " #").append(id);
            }
            if (text != null && text.length() > 0) {
                sb.append(" \"").append(text).append('"');
            }
            sb.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), unnamed, sb);
            }
        }
    }

    /** The clickable views with neither id nor text, in screen order: "@1", "@2", ... name them. */
    private List<View> unnamedClickables() {
        List<View> found = new ArrayList<>();
        unnamedClickables(window(), found);
        return found;
    }

    private static void unnamedClickables(View view, List<View> found) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views are left out even when their text is empty, since text is how find names
        // them.
        if (view.isClickable() && idName(view) == null && !(view instanceof TextView)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unnamedClickables(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            // An id with no resource entry, set in code, falls back to its number as a string.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    /** The view whose id name or text is the given one. */
    public View find(String idOrText) {
        // "@3" is the third unnamed clickable, counted from 1; a number past the end gives null.
        if (idOrText.matches("@\\d+")) {
            List<View> unnamed = unnamedClickables();
            int place = Integer.parseInt(idOrText.substring(1));
            return place <= unnamed.size() ? unnamed.get(place - 1) : null;
        }
        return find(window(), idOrText);
    }

    private static View find(View view, String key) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The id name is tried before the exact text. The search is depth-first in child order and
        // the first match wins; subtrees that are not visible are skipped.
        if (key.equals(idName(view)) || (view instanceof TextView && key.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean click(String idOrText) {
        View view = find(idOrText);
        if (view != null) {
            // A matching view wins over a link; when neither is found the app is not settled and
            // false is returned.
            view.performClick();
        } else if (!clickLink(window(), idOrText)) {
            return false;
        }
        settle(300);
        return true;
    }

    /** Clicks the link with the given text inside a text view. */
    private static boolean clickLink(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                // Only the text covered by the span is compared, so the whole link text must match
                // exactly.
                if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                    span.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickLink(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean type(String idOrText, String text) {
        View view = find(idOrText);
        // find also matches an EditText by its current text; any other view, or none, returns
        // false without settling.
        if (!(view instanceof EditText)) {
            return false;
        }
        ((EditText) view).setText(text);
        // 100 ms lets work posted by text watchers run.
        settle(100);
        return true;
    }

    /** The last request that went outside the app and is not answered yet, or null. */
    public Intent outside() {
        // A later outside request replaces this one; pick clears it.
        return outside;
    }

    /**
     * Answers the last request that went outside the app (the gallery, the camera) with the file,
     * as a user picking it: its Uri (or a content Uri given as such), or the camera's picture
     * written to EXTRA_OUTPUT (else its thumbnail). No file cancels the request.
     */
    public boolean pick(String path) {
        if (outside == null) {
            return false;
        }
        Intent data = new Intent();
        int result = Activity.RESULT_OK;
        // A null or empty path cancels: RESULT_CANCELED with no data.
        if (path == null || path.isEmpty()) {
            result = Activity.RESULT_CANCELED;
            data = null;
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(outside.getAction())) {
            Uri output = outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Without EXTRA_OUTPUT the decoded bitmap goes in the "data" extra; with it, the
            // file's bytes are written to that Uri through the requesting activity's resolver.
            if (output == null) {
                data.putExtra("data", BitmapFactory.decodeFile(path));
            } else {
                try (ParcelFileDescriptor fd = outsideFrom.getContentResolver().openFileDescriptor(output, "w");
                     OutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
                    out.write(Files.readAllBytes(Paths.get(path)));
                } catch (IOException e) {
                    throw new IllegalStateException("the camera could not write " + output, e);
                }
            }
        } else {
            // Paths starting with "content:" are parsed as given; any other path becomes a file
            // Uri, and a relative path is resolved against the working directory.
            data.setData(path.startsWith("content:") ? Uri.parse(path) : Uri.fromFile(new File(path).getAbsoluteFile()));
        }
        Intent request = outside;
        // Cleared before the result is delivered, so a new outside request made by the result
        // handler is kept.
        outside = null;
        shadowOf(outsideFrom).receiveResult(request, result, data);
        settle(300);
        return true;
    }

    public void back() {
        // A showing dialog takes the back press first. Otherwise the top activity gets a key-down
        // and key-up pair, as from a hardware key; an activity that finishes is removed by follow
        // during the settle.
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle(300);
    }
}
