/*
 * Fans push-service calls out to every registered IPushAdapter through one eagerly created
 * singleton. Adapters reach the map either through register directly or through
 * registerServiceImpls, which loads named classes by reflection and calls their static getInstance
 * and then register methods. Each remaining public method loops over the map's values and forwards
 * its arguments, so only adapters registered before a call receive it. The order among adapters
 * follows HashMap iteration, which is not guaranteed to match registration order.
 */
package com.privirix.qcsdk.abroad.delegate;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.privirix.qcsdk.abroad.misc.IPushAdapter;
import com.privirix.qcsdk.secure.DeviceInfo;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;

public class PushDelegate {

    private static final String TAG = "PushDelegate";

    private static PushDelegate sInstance = new PushDelegate();

    /**
     * Keyed by each adapter's getPushChannelName, so at most one adapter per channel name is kept.
     */
    private HashMap<String, IPushAdapter> mImplList;

    private PushDelegate() {

        mImplList = new HashMap<>();
    }

    public static PushDelegate getInstance() {

        return sInstance;
    }

    public void register(IPushAdapter adapter) {
        // Registering a second adapter with the same channel name replaces the first one rather
        // than adding to it.
        mImplList.put(adapter.getPushChannelName(), adapter);
    }

    /**
     * This and the other plain forwarding methods catch nothing, so an adapter that throws ends
     * the loop and the adapters after it are not called for that request.
     */
    public void addTags(String tags) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.addTags(tags);
        }
    }

    public void cleanTags() {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.cleanTags();
        }
    }

    public void clearAllNotifications() {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.clearAllNotifications();
        }
    }

    public void clearLocalNotifications(int notificationID) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.clearLocalNotifications(notificationID);
        }
    }

    public void deleteAlias() {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.deleteAlias();
        }
    }

    public void deleteTags(String tags) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.deleteTags(tags);
        }
    }

    public void getAlias() {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.getAlias();
        }
    }

    public void getAllTags() {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.getAllTags();
        }
    }

    /**
     * Returns the value from whichever adapter the map yields first and ignores the rest, or an
     * empty string when nothing is registered. With two adapters registered, which ID comes back
     * depends on the HashMap ordering of their channel names.
     */
    public String getRegistrationID() {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            return adapter.getRegistrationID();
        }
        return "";
    }

    /**
     * Follows the same first-adapter rule as getRegistrationID: it returns one adapter's user ID,
     * or an empty string when the map is empty.
     */
    public String getUserId() {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            return adapter.getUserId();
        }
        return "";
    }

    /**
     * Unlike the plain forwarding methods, this wraps each adapter's init in its own try, so one
     * adapter's failure is printed and the rest still initialize. The log lines around the loop
     * show which channel was running.
     */
    public void init(Context context) {
        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            try {
                Log.i(TAG, "init: " + adapter.getPushChannelName());
                adapter.init(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "init return");
    }

    public void logEvent(String message) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.logEvent(message);
        }
    }

    /**
     * Each adapter is guarded the same way as in init, so a throwing onAppCreate does not stop the
     * following adapters from being called.
     */
    public void onAppCreate(Context context) {
        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            try {
                Log.i(TAG, "onAppCreate: " + adapter.getPushChannelName());
                adapter.onAppCreate(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "onAppCreate return");
    }

    public void onPause(Activity activity) {
        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.onResume(activity);
        }
    }

    public void queryTag(String tag) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.queryTag(tag);
        }
    }

    public void registerServiceImpls() {

        // A class listed here that is absent from the build only produces a warning, so the active
        // channels depend on which of these classes are packaged.
        String[] autoArray = {"com.privirix.qcsdk.abroad.jpush.JPushDelegateImpl", "com.privirix.qcsdk.abroad.firebase.fcm.FirebaseManager"};

        registerServiceImpls(TAG, autoArray);
    }

    /**
     * The lookup by name behind registerServiceImpls; FirebaseAnalyticsDelegate registers its
     * channels through it too. A class that is not found is logged under tag.
     */
    static void registerServiceImpls(String tag, String[] autoArray) {

        // For each name, this loads the class and calls its public static no-argument getInstance
        // with a null receiver. It then calls a public no-argument register on the returned
        // object. A missing getInstance or register, or one that throws, falls into the generic
        // catch and is printed rather than logged under tag. The loop then moves on to the next
        // name.
        for (String className : autoArray) {

            try {

                // 加载指定的类（导致加载该类的静态初始化块被执行）
                Class<?> clazz = Class.forName(className);

                // 获得getInstance方法
                Method method = clazz.getMethod("getInstance");

                //获得单例对象
                Object instance = method.invoke(null);

                // 判断结果
                if (instance != null) {

                    //获得register方法
                    Method methodRegister = clazz.getMethod("register");

                    //调用register方法
                    methodRegister.invoke(instance);
                }

            } catch (ClassNotFoundException e) {

                Log.w(tag, className + " not found");

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }

    public void requestPermission(Activity activity) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.requestPermission(activity);
        }

    }

    public void requestRequiredPermission(Activity activity) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.requestRequiredPermission(activity);
        }

    }

    /**
     * Computes the alias from DeviceInfo using the application context, so any Context the caller
     * holds gives the same alias. DeviceInfo is called again for each adapter.
     */
    public void setAlias(Context context) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.setAlias(DeviceInfo.getDeviceAlias(context.getApplicationContext()));
        }

    }

    public void setChannel(String channel) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.setChannel(channel);
        }

    }

    public void setLatestNotificationNumber(int maxNum) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.setLatestNotificationNumber(maxNum);
        }

    }

    public void setMobileNumber(String mobileNumber) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.setMobileNumber(mobileNumber);
        }

    }

    public void setReportLog(boolean report) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.setReportLog(report);
        }

    }

    public void setTags(String tags) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.setTags(tags);
        }

    }

    /**
     * Passes the caller's alias through unchanged, unlike the Context overload, which derives the
     * alias from the device.
     */
    public void setAlias(String alias) {

        Collection<IPushAdapter> values = mImplList.values();
        for (IPushAdapter adapter : values) {
            adapter.setAlias(alias);
        }

    }
}
