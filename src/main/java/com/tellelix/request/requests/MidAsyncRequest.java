/*
 * Runs requests off the calling thread. Each send wraps the data and handlers in a
 * MidAsyncRequester and submits it to this instance's own cached thread pool. The requester opens
 * an HttpURLConnection configured from the data's getters and headers and lets the data write its
 * body. It then reports start, progress, success or failure through the response handler, whose
 * messages reach its own thread. A null request is dropped with no callback, and the response
 * handler must be non-null.
 */
package com.tellelix.request.requests;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class MidAsyncRequest {

    private static final String LOG_TAG = "MidHttp";

    private ExecutorService threadPool;

    public MidAsyncRequest() {
        threadPool = getDefaultThreadPool();
    }

    public void send(IMidRequestData data, MidResponseHandler responseHandler) {
        if (data != null) {
            threadPool.submit(new MidAsyncRequester(responseHandler, data));
        }
    }

    public void send(IMidRequestData data, MidRequestHandler requestHandler, MidResponseHandler responseHandler) {
        if (data != null) {
            // The request handler receives upload callbacks only from data writers that use it,
            // such as file uploads.
            threadPool.submit(new MidAsyncRequester(requestHandler, responseHandler, data));
        }
    }

    private ExecutorService getDefaultThreadPool() {
        // Creates threads as needed and reuses idle ones, so concurrent sends are neither queued
        // nor capped.
        return Executors.newCachedThreadPool();
    }


    static class MidAsyncRequester implements Runnable {

        private IMidRequestData requestData;
        private MidResponseHandler responseHandler;
        private MidRequestHandler requestHandler;

        MidAsyncRequester(MidResponseHandler responseHandler, IMidRequestData data) {
            // Leaves the request handler null, so data writers must tolerate a missing one.
            this(null, responseHandler, data);
        }

        MidAsyncRequester(MidRequestHandler requestHandler, MidResponseHandler responseHandler, IMidRequestData data) {
            this.responseHandler = responseHandler;
            this.requestData = data;
            this.requestHandler = requestHandler;
        }

        @Override
        public void run() {
            request();
        }

        private void request() {
            HttpURLConnection conn = null;
            try {
                conn = connect();
                writeData(conn);
                // Runs only after connect and the body write succeed; if either throws, onFail
                // arrives without onStart.
                responseHandler.sendStartMessage();
                // Without doInput no body is read; success then carries the status code and
                // headers with null content.
                if (requestData.isInput()) {
                    readResponse(conn);
                } else {
                    responseHandler.sendSuccessMessage(
                            new MidResponse(
                                    conn.getResponseCode(),
                                    null,
                                    conn.getHeaderFields()
                            )
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unresolvable hosts are reported as MidNetworkUnavailableException, and every
                // other failure reaches onFail with the original exception.
                if (e instanceof UnknownHostException) {
                    responseHandler.sendNetworkUnavailableMessage();
                } else {
                    responseHandler.sendFailureMessage(e);
                }
            } finally {
                // Every path disconnects here, after the handler is told.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * 开始连接
         * @return 连接对象
         * @throws Exception 异常
         */
        private HttpURLConnection connect () throws Exception {
            Log.d(LOG_TAG, requestData.url());
            HttpURLConnection conn = initConnection();
            // Every setting and header must be applied before conn.connect(), since
            // HttpURLConnection rejects them once connected.
            conn.setRequestMethod(requestData.method());
            conn.setDoOutput(requestData.isOutput());
            conn.setDoInput(requestData.isInput());
            conn.setUseCaches(requestData.isUseCache());
            conn.setConnectTimeout(requestData.connectTimeout());
            conn.setReadTimeout(requestData.readTimeout());

            setRequestHeaders(conn);

            conn.connect();
            return conn;
        }

        /**
         * URL生成连接
         * @return 连接对象
         * @throws Exception 异常
         */
        private HttpURLConnection initConnection () throws Exception {
            // url() is evaluated separately for the log, the URL object and the scheme check; for
            // address-bar methods each call rebuilds the query from the current parameters.
            URL url = new URL(requestData.url());
            HttpURLConnection conn;
            if (requestData.url().startsWith("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            return conn;
        }

        /**
         * 设置请求头
         * @param conn 连接
         */
        private void setRequestHeaders(HttpURLConnection conn) {
            // Each entry becomes a request property and replaces any earlier value for its key;
            // HashMap iteration gives no fixed order.
            if (requestData.getHeaders() != null && requestData.getHeaders().size() > 0) {
                Set<Map.Entry<String, String>> editSet = requestData.getHeaders().entrySet();
                Iterator<Map.Entry<String, String>> it = editSet.iterator();
                while(it.hasNext()) {
                    Map.Entry<String, String> ent = it.next();
                    conn.setRequestProperty(ent.getKey(), ent.getValue());
                }
            }
        }

        /**
         * 写入管道
         * @param conn 连接
         * @throws IOException IO异常
         */
        private void writeData(HttpURLConnection conn) throws IOException {
            requestData.write(conn, requestHandler);
        }

        private void readResponse(HttpURLConnection conn) throws IOException {

            // getContentLength is -1 when no length is sent, so the total passed to onProgress can
            // be -1. getInputStream throws for error status codes, which sends the request to
            // onFail.
            long fileSize = conn.getContentLength();
            InputStream input = conn.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            long readBytes = 0;
            // The whole body is buffered in memory, and each read of at most 4096 bytes posts the
            // running total; a 10000-byte body read in full chunks reports 4096, 8192, then 10000.
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                readBytes += n;
                responseHandler.sendProgressMessage(readBytes, fileSize);
            }
            responseHandler.sendSuccessMessage(
                    new MidResponse(conn.getResponseCode(), output.toByteArray(), conn.getHeaderFields())
            );
        }
    }
}
