/*
 * Turns a raw HTTP response for a translation request into calls on the SDK's HttpCallback. It
 * parses the JSON body, treats any code other than 200 as an error carrying the message field, and
 * delivers data.text on the UI thread. Transport errors pass their own code through; every failure
 * inside onSuccess reports -1. A null callback only suppresses delivery.
 */
package com.privirix.qcsdk.secure;

import android.util.Log;

import com.privirix.qcsdk.abroad.HttpCallback;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateCallbackAdapter implements HttpClient.Callback {
    public final HttpCallback callback;

    public TranslateCallbackAdapter(HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int code, String msg, Exception e) {
        Log.e("SDKConfig", "translate failed " + code + " " + msg);
        if (callback != null) {
            callback.onError(code, msg, e);
        }
    }

    @Override
    public void onSuccess(String msg) {
        if (msg == null) {
            Log.e("SDKConfig", "translate onSuccess method ： msg null");
            if (callback != null) {
                callback.onError(-1, "translate msg null", new Exception("translate msg null"));
            }
            return;
        }
        try {
            JSONObject json = new JSONObject(msg);
            int code = json.getInt("code");

            // Example: {"code":500,"message":"busy"} gives onError(-1, "busy"), while
            // {"code":200,"data":{"text":"Hola"}} gives onSuccess("Hola").
            if (code != 200) {
                String respMsg = json.optString("message");
                Log.i("SDKConfig", "translate onSuccess respMsg : " + respMsg);
                if (callback != null) {
                    callback.onError(-1, respMsg, new Exception(respMsg));
                }
                return;
            }

            JSONObject data = json.getJSONObject("data");
            final String text = data.getString("text");

            // Only success is posted to the UI thread; every error call runs on the thread that
            // delivered the response.
            if (callback != null) {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(text);
                    }
                });
            }
        } catch (JSONException e) {
            // A missing code, data or text field, or a body that is not JSON, ends up here as an
            // error with the parser's message.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(-1, e.getMessage(), e);
            }
        }
    }

}
