/*
 * Calls the LebianSdk class through reflection, so this code runs whether or not that class is
 * packaged. The constructor looks the class up once. Every method checks for it and falls back to
 * "0", 0 or no action when it is absent or a caught reflection error occurs. Download progress
 * comes back through a dynamic proxy that implements the SDK's callback interface and forwards
 * integer values to the caller's IMidDownloadProportionCallback.
 */
package com.selvora.xianjian;

import android.content.Context;

import com.tellelix.MidSdk;
import com.tellelix.log.MidLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class MidLebianApi {

    /**
     * Null when the class is not on the classpath; every method checks it before reflecting.
     */
    private Class<?> LBSdkClass = null;
    /**
     * Holds the most recent callback. The shared proxy handler reads it on each call, so a new
     * request also redirects progress from earlier proxies.
     */
    private IMidDownloadProportionCallback mProportionCallback = null;
    private static MidLebianApi instance = null;
    private MidLebianApi() {
        try {
            LBSdkClass = Class.forName("com.excelliance.assetsonly.LebianSdk");
        } catch (ClassNotFoundException e) {
            MidLog.d("Class 'com.excelliance.assetsonly.LebianSdk' Not Found");
        }
    }

    public static MidLebianApi getInstance() {
        if (instance == null) {
            instance = new MidLebianApi();
        }
        return instance;
    }

    /**
     * The callback is stored before the class check, so it is kept even when the SDK is absent.
     * When the class exists, a null callback throws a NullPointerException at getClass(), because
     * the proxy uses the callback's class loader. The method is invoked with a null target.
     */
    public void getDownloadProportion(Context context, IMidDownloadProportionCallback callback) {
        mProportionCallback = callback;
        if (LBSdkClass != null) {
            try {
                Class<?> proportionCallback = Class.forName("com.excelliance.assetsonly.IDownloadProportionCallback");
                Method getDownloadProportion = LBSdkClass.getDeclaredMethod("getDownloadProportion", Context.class, proportionCallback);
                getDownloadProportion.setAccessible(true);
                Object[] parameters = new Object[2];
                parameters[0] = context;
                parameters[1] = getProxyInstance(mProportionCallback.getClass().getClassLoader(), proportionCallback);
                getDownloadProportion.invoke(null, parameters);
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException |
                    NoSuchMethodException e) {
                e.printStackTrace();
                MidLog.d("'LebianSdk.getDownloadProportion' error: " + e);
            }
        }
    }

    private Object getProxyInstance(ClassLoader classLoader, Class<?> interfaces) {
        return Proxy.newProxyInstance(classLoader, new Class[]{interfaces}, mProxyHandler);
    }

    private final InvocationHandler mProxyHandler = new InvocationHandler() {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Every method called on the proxy lands here and returns null. Only an Integer first
            // argument is forwarded, so 42 becomes onDownloadProportion(42), and other argument
            // types are ignored.
            if (mProportionCallback == null) {
                return null;
            }
            if (args == null) {
                MidLog.d("'LebianSdk' IDownloadProportionCallback args is null");
                return null;
            }
            if (args.length >= 1) {
                Object proportion = args[0];
                if (proportion instanceof Integer) {
                    mProportionCallback.onDownloadProportion((int) proportion);
                }
            }
            return null;
        }
    };

    /**
     * Returns "1" only when the SDK answers Boolean true. False, a non-Boolean answer, an absent
     * class or a caught error all give "0".
     */
    public String isSmallPkg(Context context) {
        String result = "0";
        if (LBSdkClass != null) {
            try {
                Method isSmallPkg = LBSdkClass.getDeclaredMethod("isSmallPkg", Context.class);
                Object smallPkg = isSmallPkg.invoke(null, context);
                if (smallPkg instanceof Boolean) {
                    return ((Boolean) smallPkg) ? "1" : result;
                }
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                MidLog.d("'LebianSdk.isSmallPkg' error: " + e);
            }
        }
        return "0";
    }

    /**
     * Returns the Integer status as reported, or 0 when it is unavailable or not an Integer. Each
     * read that returns 1003 sends ms.event with eventName sea_lebian_finished, so repeated
     * polling sends the event again each time.
     */
    public int getDownloadStatus() {
        if (LBSdkClass != null) {
            try {
                Object downStatus = LBSdkClass.getDeclaredMethod("getDownloadStatus").invoke(LBSdkClass);
                if (downStatus instanceof Integer) {
                    if ((int) downStatus == 1003) {
                        Map<String, Object> eval = new HashMap<>();
                        eval.put("eventName", "sea_lebian_finished");
                        MidSdk.eval("ms.event", eval);
                    }
                    return (int) downStatus;
                }
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                MidLog.d("'LebianSdk.getDownloadStatus' error: " + e);
            }
        }
        return 0;
    }

    /**
     * openDownload and closeDownload return nothing; a missing method or an error inside it is
     * only logged.
     */
    public void openDownload(Context context) {
        if (LBSdkClass != null) {
            try {
                LBSdkClass.getDeclaredMethod("openDownload", Context.class)
                        .invoke(LBSdkClass, context);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                MidLog.d("'LebianSdk.openDownload' error: " + e);
            }
        }
    }

    public void closeDownload(Context context) {
        if (LBSdkClass != null) {
            try {
                LBSdkClass.getDeclaredMethod("closeDownload", Context.class)
                        .invoke(LBSdkClass, context);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                MidLog.d("'LebianSdk.closeDownload' error: " + e);
            }
        }
    }

    public interface IMidDownloadProportionCallback {
        void onDownloadProportion(int proportion);
    }
}
