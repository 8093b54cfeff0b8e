/*
 * Makes blocking HTTP or HTTPS requests with HttpURLConnection and reports each outcome through a
 * Callback with a status code, body and exception. requestAsync runs the same request on a new
 * thread. When a non-null RequestTag is passed on HTTPS, the connection uses a hostname verifier
 * that accepts only a fixed set of hosts, and only if the platform's default verifier also accepts
 * them. buildQuery separately turns a map into a key=value query string.
 */
package com.privirix.qcsdk.secure;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HttpClient {
    /**
     * Hosts the custom verifier accepts outright, subject to the platform check.
     */
    public static final String[] allowedHosts = {
            "graph.facebook.com",
    };

    /**
     * Static and mutable, so a change affects every later request in the process; the connect
     * timeout stays fixed at 3000.
     */
    public static int readTimeout = 3500;

    /**
     * The allowlist can only narrow verification, because every accepted name must still pass the
     * platform's default verifier. Besides the listed hosts and one fixed partner host, the vendor
     * host is picked by region: Region.None selects the sdk-hw name and any other region selects
     * sdk-sg.
     */
    public static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (TextUtils.isEmpty(hostname)) {
                return false;
            }
            boolean allowed;
            if (Arrays.asList(allowedHosts).contains(hostname)) {
                allowed = true;
            } else if (hostname.contains("sdk.partner.example") &&
                    hostname.equals("sdk.partner.example")) {
                allowed = true;
            } else {
                allowed = hostname.equals((SdkConfig.Region.None == SdkConfig.region ?
                        "sdk-hw" : "sdk-sg") + ".sdkvendor.example");
            }
            return allowed && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public enum HttpMethod {
        GET,
        POST,
        PUT
    }

    public enum Protocol {
        HTTP,
        HTTPS
    }

    /**
     * Applied only to bodies of 200 responses; returning null turns the success into onError with
     * code 0 through the generic catch.
     */
    public interface Decoder {
        String decode(String text);
    }

    /**
     * Only whether a tag is null matters here: a non-null tag switches HTTPS connections to the
     * custom hostname verifier.
     */
    public interface RequestTag {
    }

    /**
     * A non-null tag with no members, so passing it turns on the custom verifier.
     */
    public static RequestTag emptyHandler = new RequestTag() {
    };

    /**
     * Every path of request calls one of these when a callback is given, but an exception thrown
     * inside onSuccess is caught and also reported through onError with code 0.
     */
    public interface Callback {
        void onSuccess(String responseBody);

        void onError(int statusCode, String body, Exception exception);
    }

    /**
     * Runs on the caller's thread and blocks until the response is read. Error codes are the HTTP
     * status for non-200 replies, 408 for timeouts, -1 for an unknown host, and 0 for anything
     * else, including an unsupported scheme or a failed decode.
     */
    public static void request(String url,
                               Map<String, String> headers,
                               String body,
                               HttpMethod method,
                               Decoder decoder,
                               RequestTag tag,
                               Callback callback) {
        HttpURLConnection connection = null;
        try {
            URL realUrl = new URL(url);
            Protocol protocol;
            if (realUrl.getProtocol().toLowerCase().equals("https")) {
                protocol = Protocol.HTTPS;
            } else if (realUrl.getProtocol().toLowerCase().equals("http")) {
                protocol = Protocol.HTTP;
            } else {
                throw new Exception("Unsupported protocol " + realUrl.getProtocol());
            }

            HttpsURLConnection connectionSSL = null;
            if (protocol == Protocol.HTTPS) {
                connection = connectionSSL = (HttpsURLConnection) realUrl.openConnection();
            } else {
                connection = (HttpURLConnection) realUrl.openConnection();
            }
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(3000);
            connection.setUseCaches(false);


            // With a null tag, or over plain HTTP, the connection keeps its default verification.
            if (protocol == Protocol.HTTPS && tag != null) {
                connectionSSL.setHostnameVerifier(hostnameVerifier);
            }

            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }

            // GET needs no call here, since it is the connection's default method.
            if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                String methodString = method == HttpMethod.POST ? "POST" : "PUT";
                if (protocol == Protocol.HTTPS) {
                    connectionSSL.setRequestMethod(methodString);
                } else {
                    connection.setRequestMethod(methodString);
                }
            }

            // The body is written as UTF-8 bytes before the response code is requested.
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes("UTF-8"));
                connection.getOutputStream().flush();
                connection.getOutputStream().close();
            }

            int statusCode;
            if (protocol == Protocol.HTTPS) {
                statusCode = connectionSSL.getResponseCode();
            } else {
                statusCode = connection.getResponseCode();
            }

            InputStream inputStream;
            // Only 200 counts as success; any other status, including other 2xx codes, goes to
            // onError with that status and its body.
            if (200 == statusCode) {
                inputStream = connection.getInputStream();
            } else if (protocol == Protocol.HTTPS) {
                inputStream = connectionSSL.getErrorStream();
            } else {
                inputStream = connection.getErrorStream();
            }

            // A status without a body has no error stream: it is read as an empty body.
            if (inputStream == null) {
                inputStream = new ByteArrayInputStream(new byte[0]);
            }

            // readLine strips line breaks, so a body of "a\nb" arrives as "ab".
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();

            String result = builder.toString();

            if (callback != null) {
                if (200 == statusCode) {
                    // decode message
                    if (decoder != null) {
                        result = decoder.decode(result);

                        if (result == null) {
                            throw new RuntimeException("Decode message failed");
                        }
                    }

                    callback.onSuccess(result);
                } else {
                    callback.onError(statusCode, result, new Exception("Response code " + statusCode));
                }
            }
        } catch (TimeoutException | SocketTimeoutException e) {
            if (callback != null) {
                callback.onError(408, "Request timeout", e);
            }
        } catch (UnknownHostException e) {
            if (callback != null) {
                callback.onError(-1, e.getLocalizedMessage(), e);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(0, e.getLocalizedMessage(), e);
            }
        } finally {
            // Every path disconnects here, after the callback.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Starts one new thread per call, and the callback runs on that background thread, not the
     * caller's.
     */
    public static void requestAsync(final String url,
                                    final Map<String, String> headers,
                                    final String body,
                                    final HttpMethod method,
                                    final Decoder decoder,
                                    final RequestTag tag,
                                    final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url, headers, body, method, decoder, tag, callback);
            }
        }).start();
    }

    /**
     * Pairs appear in the map's iteration order and the trailing "&" is dropped, so an empty map
     * gives "". With encoding on, null values are skipped and {a=1, b="x y"} gives "a=1&b=x+y".
     * Without encoding, a null value is written as "null".
     */
    public static String buildQuery(Map<String, Object> data, boolean urlEncode) {
        StringBuilder builder = new StringBuilder();
        if (urlEncode) {
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value == null) {
                    continue;
                }
                String encodedKey = null, encodedValue = null;
                try {
                    encodedKey = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    encodedValue = URLEncoder.encode(value.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                builder.append(encodedKey);
                builder.append("=");
                builder.append(encodedValue);
                builder.append("&");
            }
        } else {
            for (String key : data.keySet()) {
                builder.append(key);
                builder.append("=");
                builder.append(data.get(key));
                builder.append("&");
            }
        }
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '&') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
}
