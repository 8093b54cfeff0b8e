/*
 * Hosts a Unity player inside an Android activity and passes lifecycle, input and activity-result
 * events on to the player and to the SDK manager singleton. It also gives the player a
 * string-keyed bridge into Java. During onCreate, reflection collects the MidUnityJavaBridge
 * methods marked with MidInvokeEval into two maps: invoke calls run a method and discard its
 * result, and eval calls return its String result. The splash is shown last in onCreate, and the
 * agent and SDK init runs only when the splash calls onEnd. A wake lock is held while the activity
 * is resumed, and the player is paused whenever the app goes to the background.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tellelix.MidSdk;
import com.tellelix.common.MidCache;
import com.tellelix.cos.MidCloudObjectStorage;
import com.tellelix.crop.MidProfilePhoto;
import com.selvora.xianjian.annotation.MidInvokeEval;
import com.selvora.xianjian.annotation.MidMethod;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the player's quit and unload callbacks and the application lifecycle callback. The
 * lifecycle callback is registered in onCreate and unregistered in onDestroy.
 */
public class QiQuActivity extends Activity implements
    IUnityPlayerLifecycleEvents, ActivityManager.ApplicationLifecycleCallback {

  /**
   * Created in initUnity during onCreate. Most lifecycle and input methods use it without a null
   * check, so they assume onCreate has already run.
   */
  protected UnityPlayer mUnityPlayer;

  /**
   * Both maps are keyed by the annotation's method() name and are filled once in initBridge. Two
   * bridge methods with the same name in one map leave only the one put last.
   */
  private final Map<String, MidMethod> invokeMethod = new HashMap<>();
  private final Map<String, MidMethod> evalMethod = new HashMap<>();
  /**
   * When the splash ends it switches to the app theme and runs the deferred init in onCreateInit.
   * It reports false for isRemoveSplashView.
   */
  private final QiQuSplash mSplash = new QiQuSplash() {
    @Override
    void onEnd() {
      QiQuActivity.this.setTheme(R.style.AppTheme);
      QiQuActivity.this.onCreateInit();
    }

    @Override
    boolean isRemoveSplashView() {
      return false;
    }
  };

  /**
   * Stays null until the first acquireWakeLock in onResume.
   */
  private PowerManager.WakeLock mWakeLock = null;

  @Override
  protected void attachBaseContext(Context newBase) {
    // The SDK manager wraps the base context before the activity attaches it.
    super.attachBaseContext(QiQuSdkManager.getInstance().attachBaseContext(newBase));
  }

  @Override
  protected void onCreate(final Bundle onSavedInstanceState) {

    final Map<String, Object> properties = new HashMap<>();
    properties.put("eventName", "sea_app_opened");
    properties.put("context", this.getApplicationContext());
    MidSdk.eval("ms.event", properties);
    Log.d("MS.app", "QiQuActivity onCreate");

    // The bridge maps are filled before the player is created in initUnity, so calls from the
    // player find their targets.
    initBridge();
    ActivityManager.getInstance().registerApplicationLifecycleCallback(this);
    //隐藏标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(onSavedInstanceState);

    // Applies the immersive and cutout flags after super.onCreate, when the window is available.
    fullScreen();

    //注册电量监听广播
    QiQuGameAgent.registerBatteryLevelReceiver(this);
    //在Activity的onCreate进行SDK自身初始化,Activity在其他方法的调用实现进行对SDK自身方法的调用
    QiQuSdkManager.getInstance().onCreate(this, onSavedInstanceState);

    // The player is created after SDK onCreate, and its view becomes the activity's content.
    initUnity();

    Map<String, Object> para = new HashMap<>();
    para.put("eventName", "sea_splash");
    para.put("context", this.getApplicationContext());
    MidSdk.eval("ms.event", para);
    // Init that needs the splash to have finished lives in onCreateInit, which mSplash.onEnd
    // calls.
    mSplash.show(this);
  }

  private void initBridge() {
    MidUnityJavaBridge bridge = new MidUnityJavaBridge(
        QiQuGameAgent.getInstance(), this);
    // getMethods returns only public methods, inherited ones included. Only methods carrying
    // MidInvokeEval are registered.
    for (Method bridgeMethod : MidUnityJavaBridge.class.getMethods()) {
      if (bridgeMethod.isAnnotationPresent(MidInvokeEval.class)) {
        MidInvokeEval anno = bridgeMethod.getAnnotation(MidInvokeEval.class);
        MidMethod method = new MidMethod();
        method.setObj(bridge).setMethod(bridgeMethod)
            .setContext(anno.context()).setJstr(anno.jstr());
        if (anno.eval()) {
          evalMethod.put(anno.method(), method);
        } else {
          invokeMethod.put(anno.method(), method);
        }
      }
    }
  }

  private void onCreateInit() {
    QiQuGameAgent.getInstance().onCreate(this);
    QiQuSdkManager.getInstance().init(this);

    //预先加载webView
    QiQuGameAgent.createWebView(this);
    MidCache.putSharedBoolean("login_in", false);
  }

  private void initUnity() {
    Log.d("MS.app", "QiQuActivity start initUnity");
    // The default hook returns the argument unchanged. The result is written back under the same
    // "unity" extra before the player is built.
    String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
    getIntent().putExtra("unity", cmdLine);

    mUnityPlayer = new UnityPlayer(this, this);

    setContentView(mUnityPlayer);
    mUnityPlayer.requestFocus();
    Log.d("MS.app", "QiQuActivity end initUnity");
  }

  protected String updateUnityCommandLineArguments(final String cmdLine) {
    return cmdLine;
  }

  private void acquireWakeLock() {
    if (mWakeLock == null) {  //lazy loading: first call, create mWakeLock via PowerManager.
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
          "xj:wakelock");
    }
    // Acquired with no timeout. releaseWakeLock in onPause balances it.
    mWakeLock.acquire();
  }

  private void releaseWakeLock() {
    if (mWakeLock != null) {
      mWakeLock.release();
    }
  }

  private void fullScreen() {
    Window window = getWindow();
    if (window == null) {
      return;
    }
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    // Lets the content draw into the display cutout along the short edges.
    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    window.setAttributes(attributes);
    View decorView = window.getDecorView();
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Set the content to appear under the system bars so that the
        // content doesn't resize when the system bars hide and show.
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Hide the nav bar
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // Immersive mode
        | View.SYSTEM_UI_FLAG_IMMERSIVE;
    decorView.setSystemUiVisibility(uiOptions);
  }

  /**
   * Turns a message into exactly two strings: the bridge type and its JSON string. For example,
   * {"login"} becomes {"login",""} and {"a","b","c"} becomes {"a","b"}. A null or empty array
   * gives null.
   */
  private static String[] getParams(String[] message) {
    if (message == null) {
      return null;
    }
    int len = message.length;
    if (len <= 0) {
      return null;
    }
    if (len > 1) {
      return new String[]{message[0], message[1]};
    } else {
      return new String[]{message[0], ""};
    }
  }

  /**
   * unity call android
   *
   * @param message message
   */
  public void invoke(String[] message) throws NoSuchMethodException {
    // A null or empty message invokes nothing.
    String[] params = getParams(message);
    if (params != null) {
      invoke(params[0], params[1]);
    }
  }

  public void invoke(String type, String jstr) {
    Log.d("MS.invoke", "invoke: type->" + type + ",jstr->" + jstr);
    toBridge(type, jstr, invokeMethod);
  }

  public String eval(String[] message) {
    String[] params = getParams(message);
    if (params != null) {
      return eval(params[0], params[1]);
    }
    // Returns "" when the message is null or empty.
    return "";
  }

  public String eval(String type, String jstr) {
    Log.d("MS.eval", "eval: type->" + type + ",jstr->" + jstr);
    Object eval = toBridge(type, jstr, evalMethod);
    // A null result or any result that is not a String comes back as "", so the caller never sees
    // null.
    if (eval instanceof String) {
      return (String) eval;
    }
    return "";
  }

  /**
   * The map parameter shadows the evalMethod field, so the same lookup serves both invoke and
   * eval.
   */
  private Object toBridge(String type, String jstr, Map<String, MidMethod> evalMethod) {
    if (evalMethod.containsKey(type)) {
      MidMethod method = evalMethod.get(type);
      if (method != null) {
        // Arguments are ordered activity first, then jstr. For example, isContext true and isJstr
        // false gives {this}, and neither flag gives no arguments.
        Object[] objects = {};
        if (method.isContext && method.isJstr) {
          objects = new Object[]{this, jstr};
        } else if (method.isContext) {
          objects = new Object[]{this};
        } else if (method.isJstr) {
          objects = new Object[]{jstr};
        }
        return method.invoke(objects);
      }
    }
    // A type with no registered method yields null.
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    //需要实现 onActivityResult 方法并传入对应参数。 start
    super.onActivityResult(requestCode, resultCode, data);
    // The result goes to the storage and photo modules before the SDK manager.
    MidCloudObjectStorage.getInstances().onActivityResult(requestCode, resultCode, data);
    MidProfilePhoto.getInstance().onActivityResult(requestCode, resultCode, data);
    //需要实现 onActivityResult 方法并传入对应参数。 end
    QiQuSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    //在Activity.onRestart()生命周期中调用。
    QiQuSdkManager.getInstance().onRestart();
  }

  public void onBackPressed() {
    super.onBackPressed();
    //在Activity.onBackPressed()生命周期中调用。
    QiQuSdkManager.getInstance().onBackPressed();
  }

  /**
   * The SDK restores its state before super, and it also saves its state before super in
   * onSaveInstanceState.
   */
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    //在Activity.onRestoreInstanceState()生命周期中调用该方法。
    QiQuSdkManager.getInstance().onRestoreInstanceState(savedInstanceState);
    super.onRestoreInstanceState(savedInstanceState);
  }

  protected void onSaveInstanceState(Bundle outState) {
    //在Activity.onSaveInstanceState()生命周期中调用该方法。
    QiQuSdkManager.getInstance().onSaveInstanceState(outState);
    super.onSaveInstanceState(outState);
  }

  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    QiQuSdkManager.getInstance().onAttachedToWindow();
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // For request code 1024 the notification-permission flag is cached, whatever the grant
    // results. A login message is also posted if the agent is initialized and not yet logged in.
    if (requestCode == 1024) {
      MidCache.putSharedBoolean("isNotificationPermission", true);
      if (!QiQuGameAgent.getInstance().isAlreadyLogin && QiQuGameAgent.getInstance().isInit) {
        QiQuGameAgent.sendEmptyMessage(QiQuGameAgent.AGENT_LOGIN);
      }
    }
    // The storage module and the SDK manager receive every request code, not only 1024.
    MidCloudObjectStorage.getInstances().onRequestPermissionsResult(requestCode, permissions, grantResults);

    QiQuSdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void finish() {
    // The SDK finishes before the activity itself does.
    QiQuSdkManager.getInstance().finish();
    super.finish();
  }

  public void onUnityPlayerQuitted() {
  }

  public void onUnityPlayerUnloaded() {
    // When the player unloads, the task moves to the back instead of the activity finishing.
    moveTaskToBack(true);
  }

  protected void onNewIntent(Intent intent) {
    setIntent(intent);
    // To support deep linking, we need to make sure that the client can get access to
    // the last sent intent. The clients access this through a JNI api that allows them
    // to get the intent set on launch. To update that after launch we have to manually
    // replace the intent with the one caught here.
    mUnityPlayer.newIntent(intent);
    // The SDK manager gets the new intent after the player does.
    QiQuSdkManager.getInstance().onNewIntent(intent);
  }

  @Override
  protected void onDestroy() {
    // Receivers and callbacks are unregistered and the player destroyed before super.onDestroy.
    QiQuGameAgent.unregisterBatteryLevelReceiver(this);
    ActivityManager.getInstance().unregisterApplicationLifecycleCallback(this);
    mUnityPlayer.destroy();
    super.onDestroy();
    // The SDK's own teardown runs only if this activity is the root of its task.
    if (!isTaskRoot()) {
      return;
    }
    QiQuSdkManager.getInstance().onDestroy();
  }

  @Override
  protected void onStop() {
    super.onStop();
    mUnityPlayer.onStop();
    QiQuSdkManager.getInstance().onStop();
  }

  @Override
  protected void onStart() {
    super.onStart();
    mUnityPlayer.onStart();
    QiQuSdkManager.getInstance().onStart();
  }

  protected void onPause() {
    // The wake lock is released before pausing and acquired before resuming, so it is held only
    // while the activity is in the foreground.
    releaseWakeLock();
    super.onPause();
    mUnityPlayer.onPause();
    QiQuSdkManager.getInstance().onPause();
  }

  protected void onResume() {
    acquireWakeLock();
    super.onResume();
    mUnityPlayer.onResume();
    QiQuSdkManager.getInstance().onResume();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mUnityPlayer.lowMemory();
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Of the trim levels, only TRIM_MEMORY_RUNNING_CRITICAL reaches the player.
    if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
      mUnityPlayer.lowMemory();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The SDK manager sees the change before super, and the player after it.
    QiQuSdkManager.getInstance().onConfigurationChanged(newConfig);
    super.onConfigurationChanged(newConfig);
    mUnityPlayer.configurationChanged(newConfig);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    mUnityPlayer.windowFocusChanged(hasFocus);
    QiQuSdkManager.getInstance().onWindowFocusChanged(hasFocus);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // ACTION_MULTIPLE events go straight to the player. Other key events take normal dispatch,
    // which reaches the onKeyUp and onKeyDown overrides below.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
      return mUnityPlayer.injectEvent(event);
    }
    return super.dispatchKeyEvent(event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // super is not called, so the player's return value alone decides whether the key is handled.
    return mUnityPlayer.onKeyUp(keyCode, event);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return mUnityPlayer.onKeyDown(keyCode, event);
  }

  public boolean onTouchEvent(MotionEvent event) {
    // Touch events likewise go only to the player.
    return mUnityPlayer.onTouchEvent(event);
  }

  /*API12*/
  public boolean onGenericMotionEvent(MotionEvent event) {
    return mUnityPlayer.onGenericMotionEvent(event);
  }

  @Override
  public void onApplicationCreate(Activity activity) {

  }

  @Override
  public void onApplicationForeground(Activity activity) {

  }

  @Override
  public void onApplicationBackground(Activity activity) {
    // Pauses and stops the player when the app moves to the background. A failure is printed, not
    // thrown.
    try {
      if (mUnityPlayer != null) {
        //监听到APP在后台时暂停unity
        mUnityPlayer.onPause();
        mUnityPlayer.onStop();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onApplicationDestroy(Activity activity) {

  }
}
