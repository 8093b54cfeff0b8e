/*
 * Obtains the OAID through an optional OAID SDK that is reached only by reflection, and caches it
 * in MidCache. The static init must run first: it tries to load one of the listed native
 * libraries, which selects the certificate flow, and otherwise calls the older library's
 * InitEntry. read(result) answers from the cache when it can. Otherwise it finds a listener
 * interface and starts the SDK's InitSdk with a dynamic proxy of that interface, and the proxy
 * handler delivers the OAID when the SDK calls back. A failure at any step reports null to the
 * same callback.
 */
package com.tellelix.config.reader;

import android.content.Context;
import android.text.TextUtils;

import com.tellelix.common.MidCache;
import com.tellelix.config.IMidReadable;
import com.tellelix.log.MidLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * oaid 读取
 */
public class MidOaidReader implements IMidReadable<String> {

    private static final String OAID_HELPER = "com.bun.miitmdid.core.MdidSdkHelper";
    private static final String OAID_LIBRARY = "com.bun.miitmdid.core.JLibrary";
    /**
     * Tried in order; the first library that loads switches init to the certificate flow.
     */
    private final static String[] OAID_SO_LIST = {"msaoaidsec", "nllvm1632808251147706677", "nllvm1623827671"};
    /**
     * Listener interface names tried in order; the first class found is the one the proxy
     * implements.
     */
    private final static String[] OAID_LISTENER_LIST = { "com.bun.miitmdid.interfaces.IIdentifierListener",
            "com.bun.supplier.IIdentifierListener", "com.bun.miitmdid.core.IIdentifierListener" };

    /**
     * Set by init once a native library loads; it is shared by all readers and requires InitCert
     * to succeed before InitSdk.
     */
    private static boolean isCert = false;

    /**
     * Per instance, so each new reader calls InitCert again before its InitSdk.
     */
    private boolean isCertInit = false;

    /**
     * Callback of the latest read; the proxy handler and every failure path report to it.
     */
    private IMidReadable.AsyncReadableResult<String> mOaidResult;

    /**
     * Answers any listener method the SDK calls by finding the first non-null argument that
     * declares getOAID; a non-empty value is cached, and the value goes to the callback.
     */
    private final InvocationHandler mProxyHandler = new InvocationHandler() {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // With no pending request the listener call is dropped.
            if (mOaidResult == null) return null;
            for (Object obj : args) {
                if (obj != null) {
                    try {
                        // getDeclaredMethod only sees methods declared on the argument's own
                        // class; an argument without one is skipped after its exception is
                        // printed.
                        Method m = obj.getClass().getDeclaredMethod("getOAID");
                        String oaid = (String) m.invoke(obj);
                        MidLog.d("oaid idSupplier getOAID:" + oaid);
                        if (!TextUtils.isEmpty(oaid)) {
                            MidCache.putSharedString(MidCache.MID_OAID_IDFA, oaid);
                        }
                        mOaidResult.onResult(oaid);
                        // Stops at the first argument that answers, so one listener call reports
                        // only once.
                        return null;
                    } catch (NoSuchMethodException | SecurityException
                            | IllegalAccessException
                            | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
            // No argument yielded an OAID, so the request ends with null.
            mOaidResult.onResult(null);
            return null;
        }
    };

    private final Context context;

    /**
     * 使用前需要先 调用 init
     *
     * @param context
     */
    public static void init(Context context) {
        boolean loadResult = false;
        for (String so : OAID_SO_LIST) {
            try {
                System.loadLibrary(so);
                isCert = true;
                MidLog.d( "oaid : 1.0.25 以上");
                loadResult = true;
                break;
            } catch (Error e) {
                e.printStackTrace();
                MidLog.d(e.toString());
            }
        }
        // Once a native library has loaded, the older entry point is skipped.
        if (loadResult) {
            return;
        }


        MidLog.d( "oaid : 1.0.25 及以下");
        try {
            Class<?> library = getClass(OAID_LIBRARY);
            if (library != null) {
                // Static InitEntry of the older library, given the context; a missing class or
                // failed call is only printed.
                library.getMethod("InitEntry", Context.class).invoke(null, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MidOaidReader(Context context) {
        this.context = context;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String read() {
        return null;
    }

    @Override
    public String read(String key) {
        return null;
    }

    /**
     * 异步读取
     *
     */
    @Override
    public void read(AsyncReadableResult<String> result) {
        mOaidResult = result;
        // A previously cached OAID is returned at once, synchronously, without touching the SDK.
        String oaid = MidCache.getSharedString(MidCache.MID_OAID_IDFA);
        if (!TextUtils.isEmpty(oaid)) {
            mOaidResult.onResult(oaid);
        } else {
            readOaid(context);
        }
    }

    @Override
    public void read(String key, AsyncReadableResult<String> result) {
        read(result);
    }

    /**
     * 查找监听接口并读取 oaid
     *
     * @param context
     */
    private void readOaid(Context context) {
        Class<?> listener = getListener();
        // No known listener interface means the SDK is absent, so the request ends with null.
        if (listener == null) {
            MidLog.d("oaid: No supported version found。");
            mOaidResult.onResult(null);
        } else {
            readOaid(context, listener);
        }
    }

    private void readOaid(Context context, Class<?> listener) {
        try {
            Class<?> helper = getClass(OAID_HELPER);
            if (helper == null) {
                mOaidResult.onResult(null);
                return;
            }

            if (!initCert(helper, context)) {
                mOaidResult.onResult(null);
                return;
            }

            Method initSdk =
                    helper.getDeclaredMethod("InitSdk", Context.class, boolean.class, listener);
            initSdk.setAccessible(true);
            // The proxy is created with the callback's class loader and passed as the listener;
            // the returned object is cast to int.
            Object result = initSdk.invoke(null, context, true, getProxyInstance(mOaidResult.getClass().getClassLoader(), listener));

            int code = (int) result;

            MidLog.d("oaid: code:" + code);

            // Any other return code means the request ends here with null; on the expected code
            // the proxy handler delivers the result later.
            if (code != 1008614) {
                //读取失败
                mOaidResult.onResult(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            MidLog.d("oaid error:" + e.toString());
            mOaidResult.onResult(null);
        }
    }

    private boolean initCert(Class<?> helper, Context context) {
        // Certificate setup applies only to the native-library flow and only until it has
        // succeeded for this instance; otherwise this returns true.
        if (isCert && !isCertInit) {
            try {
                Method method =
                        helper.getDeclaredMethod("InitCert", Context.class, String.class);
                method.setAccessible(true);
                // Passes the certificate text from assets; any throwable is printed and leaves
                // isCertInit false, so the caller reports null.
                isCertInit = (boolean) method.invoke(null, context,
                        loadPemFromAssetFile(context));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return isCertInit;
        }
        return true;
    }

    private Object getProxyInstance(ClassLoader classLoader, Class<?> listener) {
        return Proxy.newProxyInstance(
                classLoader, new Class<?>[]{listener}, mProxyHandler);
    }


    private static String loadPemFromAssetFile(Context context ) {
        try {
            // The asset name is the package name plus ".cert.pem", e.g.
            // "com.example.app.cert.pem"; each line keeps a trailing newline, and a missing asset
            // gives an empty string.
            InputStream in = context.getAssets().open( context.getPackageName()+".cert.pem");
            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ( (line = bf.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            return stringBuilder.toString();

        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 查找可用的监听接口
     */
    private static Class<?> getListener() {
        // The first listener interface found wins; null when none are present.
        Class<?> listener = null;
        for (String className : OAID_LISTENER_LIST) {
            listener = getClass(className);
            if (listener != null) {
                break;
            }
        }
        return listener;
    }

    /**
     * 反射 获取类
     *
     * @param classFullName 全名
     * @return clazz
     */
    private static Class<?> getClass(String classFullName) {
        try {
            return Class.forName(classFullName);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            MidLog.d(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            MidLog.d(e.toString());
        }
        return null;
    }


}
