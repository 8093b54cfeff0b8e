/*
 * Sends analytics events and user properties to Firebase Analytics from JSON payloads. The single
 * instance adds itself to FirebaseAnalyticsDelegate through register. init must run before any
 * logging call because it sets the FirebaseAnalytics handle the other methods use. logEvent and
 * customEvent take the event name from the def_event key and turn the remaining keys into a Bundle
 * through convertJsonToBundle. That converter and getListFromJson call each other for nested
 * objects and arrays. The three logging methods catch and print their own exceptions.
 */
package com.privirix.qcsdk.abroad.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privirix.qcsdk.abroad.delegate.FirebaseAnalyticsDelegate;
import com.privirix.qcsdk.abroad.misc.IAnalyticsAdapter;
import com.privirix.qcsdk.util.ParcelableBoolean;
import com.privirix.qcsdk.util.ParcelableDouble;
import com.privirix.qcsdk.util.ParcelableInteger;
import com.privirix.qcsdk.util.ParcelableLong;
import com.privirix.qcsdk.util.ParcelableString;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FirebaseAnalytics实现
 */
public class FirebaseAnalyticsImpl implements IAnalyticsAdapter {

    private static final String TAG = "FirebaseAnalyticsImpl";
    private static final FirebaseAnalyticsImpl ourInstance = new FirebaseAnalyticsImpl();
    /**
     * Set only by init, from the application context.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static FirebaseAnalyticsImpl getInstance() {

        return ourInstance;
    }

    private FirebaseAnalyticsImpl() {
    }

    /**
     * 注册
     */
    public void register() {

        FirebaseAnalyticsDelegate.getInstance().register(this);

    }


    @Override
    public void init(Context context) {

        // Using the application context means the handle does not hold on to the possibly
        // short-lived component the caller passed in.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    @Override
    public void logEvent(Context context, JSONObject jsonObject) {

        Log.d(TAG, "logEvent:" + jsonObject);

        if (jsonObject != null) {

            String evt_name;

            try {

                // A payload without def_event is not sent; only the debug log above records it.
                if (jsonObject.has("def_event")) {

                    evt_name = jsonObject.getString("def_event");

                    // The key is removed from the caller's own JSONObject so it is not sent as a
                    // parameter, and the caller's object no longer has def_event after this call.
                    // Example: {"def_event":"purchase","price":9.5} logs the event purchase with a
                    // Bundle holding price as a double.
                    jsonObject.remove("def_event");

                    try {
                        Bundle bundle = convertJsonToBundle(jsonObject);

                        Log.d(TAG, "logEvent bundle:" + bundle);

                        mFirebaseAnalytics.logEvent(evt_name, bundle);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void customEvent(Context context, JSONObject jsonObject) {

        Log.d(TAG, "customEvent:" + jsonObject);

        if (jsonObject != null) {

            String evt_name;

            try {

                // Handled the same way as logEvent: def_event names the event and is removed from
                // the passed object, and the remaining keys become parameters. A payload without
                // def_event is not sent.
                if (jsonObject.has("def_event")) {

                    evt_name = jsonObject.getString("def_event");

                    jsonObject.remove("def_event");

                    try {

                        Bundle bundle = convertJsonToBundle(jsonObject);

                        Log.d(TAG, "customEvent bundle:" + bundle);

                        mFirebaseAnalytics.logEvent(evt_name, bundle);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserProperty(Context context, JSONObject jsonObject) {

        Log.d(TAG, "setUserProperty:" + jsonObject);

        if (jsonObject != null) {

            String evt_name;
            String evt_value;

            try {

                // user_property_name gates the call, but user_property_value must also be present.
                // Otherwise getString throws, the exception is printed, and no property is set.
                if (jsonObject.has("user_property_name")) {

                    evt_name = jsonObject.getString("user_property_name");
                    evt_value = jsonObject.getString("user_property_value");

                    Log.d(TAG, "setUserProperty evt_name:" + evt_name + ", evt_value:" + evt_value);

                    mFirebaseAnalytics.setUserProperty(evt_name, evt_value);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public String getEventChannelName() {

        return "FirebaseAnalytics";
    }

    @Override
    public void onApplicationCreate(Context context) {
    }

    /**
     * JsonObject to Bundle
     *
     * @param jsonObject JsonObject
     * @return Bundle
     */
    public Bundle convertJsonToBundle(JSONObject jsonObject) throws JSONException {

        // Walks the keys once and picks a Bundle put method by each value's runtime type. A value
        // of any other type, such as JSONObject.NULL, is skipped and its key does not appear in
        // the Bundle. Example: {"n":3,"tags":["a","b"],"o":{"x":true}} gives an int n, a list tags
        // of two wrapped strings, and a nested Bundle o with boolean x.
        Bundle bundle = new Bundle();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.opt(key);
            // 仅支持json基础变量类型 int long double boolean String 以及JsonArray和JsonObject
            if (value instanceof Integer) {

                bundle.putInt(key, (Integer) value);

            } else if (value instanceof Long) {

                bundle.putLong(key, (Long) value);

            } else if (value instanceof Double) {

                bundle.putDouble(key, (Double) value);

            } else if (value instanceof Boolean) {

                bundle.putBoolean(key, (Boolean) value);

            } else if (value instanceof String) {

                bundle.putString(key, (String) value);

            } else if (value instanceof JSONArray) {

                //使用getListFromJson函数对JsonArray再进行内部一层转换
                bundle.putParcelableArrayList(key, getListFromJson((JSONArray) value));

            } else if (value instanceof JSONObject) {

                // Nested objects recurse, so the depth of the Bundle matches the depth of the
                // JSON.
                bundle.putBundle(key, convertJsonToBundle((JSONObject) value));
            }
        }
        return bundle;
    }

    /**
     * JsonArray to ParcelableArrayList
     *
     * @param jsonArray JsonArray
     * @return List
     */
    public ArrayList<Parcelable> getListFromJson(JSONArray jsonArray) throws JSONException {

        ArrayList<Parcelable> list = new ArrayList<>();
        //JsonArray不能直接转换为List，因此需要依赖for循环
        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            // Elements of any type not checked below, such as JSONObject.NULL, are left out, so
            // the list can be shorter than the array.
            Object value = jsonArray.get(i);
            if (value instanceof Integer) {

                // 列表元素必须是Parcelable，因此采用包装类的方式转换
                list.add(new ParcelableInteger((Integer) value));

            } else if (value instanceof Long) {

                list.add(new ParcelableLong((Long) value));

            } else if (value instanceof Double) {

                list.add(new ParcelableDouble((Double) value));

            } else if (value instanceof Boolean) {

                list.add(new ParcelableBoolean((Boolean) value));

            } else if (value instanceof String) {
                list.add(new ParcelableString((String) value));

            } else if (value instanceof JSONArray) {

                // A nested array is flattened into this list rather than kept as one element:
                // [1,[2,3]] becomes three wrapped integers 1, 2, 3.
                list.addAll(getListFromJson((JSONArray) value));
            } else if (value instanceof JSONObject) {

                // A Bundle is itself Parcelable, so an object element goes into the list as a
                // converted Bundle without a wrapper.
                list.add(convertJsonToBundle((JSONObject) value));
            }
        }
        return list;
    }

}
