/*
 * Delivers upload callbacks on the thread whose Looper was current when this handler was built.
 * Data writers call the send methods from the worker thread. Each send builds a Message tagged
 * with a code and boxed arguments and posts it to a private Handler. That Handler calls
 * handleMessage, which unpacks the message and invokes onStart, onProgress or onEnd in send order.
 */
package com.tellelix.request.requests;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class MidRequestHandler {

    private static final String LOG_TAG = "MidHttp";


    private static final int START_MESSAGE = 1;
    private static final int PROGRESS_MESSAGE = 2;
    private static final int END_MESSAGE = 3;

    private RequestHandler handler;

    private static class RequestHandler extends Handler {

        private final MidRequestHandler mRequest;

        RequestHandler(MidRequestHandler requestHandler, Looper looper) {
            super(looper);
            this.mRequest = requestHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            mRequest.handleMessage(msg);
        }
    }

    public MidRequestHandler() {
        // Binds to the constructing thread's Looper, so build it on a thread that has one, such as
        // the main thread.
        handler = new RequestHandler(this, Looper.myLooper());
    }

    public final void sendStartMessage(int fileSize) {
        sendMessage(obtainMessage(START_MESSAGE, fileSize));
    }

    /**
     * Boxes the values as Integer, Long, Long; handleMessage casts them back in that order, so the
     * types must stay matched.
     */
    public final void sendProgressMessage(int index, long readBytes, long totalBytes) {
        Object[] values = new Object[3];
        values[0] = index;
        values[1] = readBytes;
        values[2] = totalBytes;
        sendMessage(obtainMessage(PROGRESS_MESSAGE, values));
    }

    public final void sendEndMessage() {
        sendMessage(obtainMessage(END_MESSAGE, null));
    }


    private Message obtainMessage(int responseMessage, Object response) {
        // Message.obtain takes a pooled message and sets this handler as its target.
        return Message.obtain(handler, responseMessage, response);
    }

    private void sendMessage(Message msg) {
        if(handler != null){
            handler.sendMessage(msg);
        } else {
            handleMessage(msg);
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case START_MESSAGE:
                Object objSend = msg.obj;
                if (objSend != null) {
                    try {
                        // Exceptions from onStart and onProgress are logged and swallowed so they
                        // never reach the Looper; onEnd runs without that guard.
                        onStart((Integer) objSend);
                    } catch(Throwable t){
                        Log.e(LOG_TAG, "custom onProgress contains an error", t);
                    }
                } else {
                    Log.e(LOG_TAG, "PROGRESS_MESSAGE didn't got enough params");
                }
                break;
            case PROGRESS_MESSAGE:
                Object[] args = (Object[])msg.obj;
                // A payload with fewer than three values is logged and skipped.
                if (args != null && args.length >= 3) {
                    try {
                        onProgress((Integer)args[0],(Long)args[1], (Long)args[2]);
                    } catch(Throwable t){
                        Log.e(LOG_TAG, "custom onProgress contains an error", t);
                    }
                } else {
                    Log.e(LOG_TAG, "PROGRESS_MESSAGE didn't got enough params");
                }
                break;
            case END_MESSAGE:
                onEnd();
                break;
            default:
                Log.e(LOG_TAG, "handle what Undefined：" + msg.what);
        }
    }

    public abstract void onStart(int fileSize);
    public abstract void onProgress(int fileIndex, long readBytes, long totalBytes);
    public abstract void onEnd();
}
