/*
 * Turns the sender's worker-thread events into callbacks on the thread that built the handler.
 * Each send method posts a Message with a code and payload, and handleMessage maps the code to
 * onStart, onProgress, onSuccess or onFail. The network-unavailable code becomes onFail with a
 * MidNetworkUnavailableException, and an unknown code becomes onFail with a plain Exception.
 * Subclasses implement onSuccess and onFail; by default onStart does nothing and onProgress logs.
 */
package com.tellelix.request.requests;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class MidResponseHandler {

    private static final String LOG_TAG = "MidHttp";

    private static final int START_MESSAGE = 1;
    private static final int PROGRESS_MESSAGE = 2;
    private static final int SUCCESS_MESSAGE = 0;
    private static final int FAILURE_MESSAGE = -1;
    private static final int NETWORK_UNAVAILABLE = -2;

    private ResponderHandler handler;

    private static class ResponderHandler extends Handler {

        private final MidResponseHandler mResponder;

        ResponderHandler(MidResponseHandler responder, Looper looper) {
            super(looper);
            this.mResponder = responder;
        }

        @Override
        public void handleMessage(Message msg) {
            mResponder.handleMessage(msg);
        }
    }

    public MidResponseHandler() {
        // Callbacks run on the Looper of the constructing thread. Messages from the worker thread
        // are queued there in send order. A thread without a Looper gets them on the sending thread.
        if (Looper.myLooper() != null)
            handler = new ResponderHandler(this, Looper.myLooper());
    }

    public void onStart() {}

    public void onProgress(long read, long total) {
        // Both values arrive as Long, and total is -1 when the response has no length.
        Log.d(LOG_TAG, String.format("Progress %d from %d", read, total));
    }

    public abstract void onSuccess(MidResponse response);

    public abstract void onFail(Exception e);


    public final void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    /**
     * Boxes both values as Long to match the casts in handleMessage.
     */
    public final void sendProgressMessage(long read, long total) {
        Object[] values = new Object[2];
        values[0] = read;
        values[1] = total;
        sendMessage(obtainMessage(PROGRESS_MESSAGE, values));
    }

    public final void sendSuccessMessage(MidResponse response) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, response));
    }

    public final void sendFailureMessage(Exception e) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, e));
    }

    public final void sendNetworkUnavailableMessage() {
        sendMessage(obtainMessage(NETWORK_UNAVAILABLE, null));
    }


    private Message obtainMessage(int responseMessage, Object response) {
        // Without a Looper the handler is null, so the message has no target and sendMessage
        // handles it directly.
        return Message.obtain(handler, responseMessage, response);
    }

    private void sendMessage(Message msg) {
        if(handler != null){
            handler.sendMessage(msg);
        } else {
            handleMessage(msg);
        }
    }

    private void handleMessage(Message msg) {
        Object[] objProgress;
        MidResponse response;
        Exception e;
        switch (msg.what) {
            case NETWORK_UNAVAILABLE:
                // This code carries no payload; the exception is created here, on the callback
                // thread.
                onFail(new MidNetworkUnavailableException());
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FAILURE_MESSAGE:
                e = (Exception) msg.obj;
                // A null payload is only logged, so no callback runs for it, and the same holds
                // for success.
                if (e != null) {
                    onFail(e);
                } else {
                    Log.e(LOG_TAG, "FAILURE_MESSAGE: obj is null");
                }
                break;
            case SUCCESS_MESSAGE:
                response = (MidResponse) msg.obj;
                if (response != null) {
                    onSuccess(response);
                } else {
                    Log.e(LOG_TAG, "SUCCESS_MESSAGE: response is null");
                }
                break;
            case PROGRESS_MESSAGE:
                objProgress = (Object[]) msg.obj;
                if (objProgress != null && objProgress.length >= 2) {
                    // Errors from onProgress, including a ClassCastException on a wrong payload
                    // type, are logged and swallowed; exceptions from onSuccess and onFail are not
                    // caught here.
                    try {
                        onProgress((Long)objProgress[0],(Long)objProgress[1]);
                    } catch(Throwable t){
                        Log.e(LOG_TAG, "custom onProgress contains an error", t);
                    }
                } else {
                    Log.e(LOG_TAG, "PROGRESS_MESSAGE didn't got enough params");
                }
                break;
            default:
                e = new Exception("handle what Undefined：" + msg.what);
                onFail(e);
                Log.e(LOG_TAG, "handle what Undefined：" + msg.what);
        }
    }

}
