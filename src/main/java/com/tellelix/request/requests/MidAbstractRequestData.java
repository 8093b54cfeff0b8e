/*
 * Holds the state shared by all request types (header map, URL, charset and cookie) and maps the
 * chosen Method constant onto the IMidRequestData getters. Subclasses pick the verb through
 * setMethod and supply getPars and a stream writer. For address-bar methods, url() appends
 * getPars() as a query string and write(conn, ...) sends no body. method(), the flag and timeout
 * getters, write, and url() once a URL is set all read mMethod, so setMethod must run first or
 * they throw NullPointerException.
 */
package com.tellelix.request.requests;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

public abstract class MidAbstractRequestData implements IMidRequestData{
    private static final String NAME = "ExampleApp-HttpRequest";
    private static final String VERSION = "1.0";

    private HashMap<String, String> headers;
    private Method mMethod;
    private String url;
    private String encode = "UTF-8";
    private String cookie = null;

    /**
     * Package-private, so only same-package subclasses extend it; their constructors run after
     * these defaults and may overwrite them, as they do with Content-Type.
     */
    MidAbstractRequestData() {
        headers = new HashMap<>();
        addHeader("Accept", "*/*");
        addHeader("Connection", "keep-alive");
        addHeader("User-Agent", getUserAgent());
        addHeader("Charset" , encode);

    }

    // 获取请求头
    public HashMap<String, String> getHeaders(){
        // Returns the live map, which the sender copies onto the connection, so changes made
        // before sending still apply.
        return headers;
    }

    // 添加请求头
    public void addHeaders(HashMap<String, String> headers) {
        this.headers.putAll(headers);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
        // Also stored as the Cookie header, so each call replaces the previous cookie.
        headers.put("Cookie", cookie);
    }


    // 设置或获取编码
    public String encode() {
        return encode;
    }

    public void setEncode(String encode) {
        // Changes only the charset used for writing the body; the Charset header keeps the value
        // it took in the constructor.
        this.encode = encode;
    }


    // 设置或获取链接
    public String url() {

        if (url == null || !mMethod.isAddressBar) {
            return url;
        }
        String pars = getPars();
        if (pars == null) {
            return url;
        }
        if (url.contains("?")) {
            if (url.endsWith("&") || url.endsWith("?")) {
                return url + pars;
            } else {
                return url + "&" + pars;
            }
        } else {
            return url + "?" + pars;
        }
    }

    // 设置或获取请求方法
    public String method() {
        return mMethod.method;
    }

    void setMethod(Method method) {
        this.mMethod = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    // 以下是请求的设置
    // * 上传
    public boolean isOutput() {
        return mMethod.isOutput;
    }

    // * 下载
    public boolean isInput() {
        return mMethod.isInput;
    }

    // * 缓存
    public boolean isUseCache () {
        return mMethod.isUserCache;
    }

    // * 连接超时时间
    public int connectTimeout () {
        return mMethod.connectTimeout;
    }

    // * 读取超时时间
    public int readTimeout () {
        return mMethod.readTimeout;
    }


    // 写入管道
    @Override
    public void write(HttpURLConnection conn,  MidRequestHandler requestHandler) throws IOException {

        // GET, HEAD and OPTIONS carry their data only in the URL. POST, PUT and DELETE reach the
        // subclass writer, and getOutputStream works because the sender sets doOutput from the
        // same isOutput flag.
        if (!mMethod.isOutput || mMethod.isAddressBar) { // 地址栏参数不处理
            return;
        }
        OutputStream out = conn.getOutputStream();
        write(out, requestHandler);
    }

    public abstract String getPars();
    public abstract void write(OutputStream outputStream, MidRequestHandler requestHandler) throws IOException;



    /**
     * 请求的方法枚举类
     * 请求可以通过该枚举来设置
     */
    enum Method {
        /**
         * Arguments in order: verb, doOutput, doInput, useCaches (off for all), connect and read
         * timeouts in milliseconds, and whether data go into the URL. DELETE has no input, so no
         * response body is read for it.
         */
        GET(
                "GET",
                false,
                true,
                false,
                5 * 1000,
                5 * 1000,
                true
        ),
        POST(
                "POST",
                true,
                true,
                false,
                5 * 1000,
                5 * 1000,
                false
        ),
        HEAD(
                "HEAD",
                false,
                true,
                false,
                5 * 1000,
                5 * 1000,
                true
        ),
        OPTIONS(
                "OPTIONS",
                false,
                true,
                false,
                5 * 1000,
                5 * 1000,
                true
        ),
        DELETE(
                "DELETE",
                true,
                false,
                false,
                5 * 1000,
                5 * 1000,
                false
        ),
        PUT(
                "PUT",
                true,
                true,
                false,
                5 * 1000,
                5 * 1000,
                false
        )
        ;

        String method;
        boolean isOutput;
        boolean isInput;
        boolean isUserCache;
        int connectTimeout;
        int readTimeout;
        boolean isAddressBar;   // 数据是否放到地址栏

        Method(String method, boolean isOutput, boolean isInput, boolean isUserCache, int connectTimeout, int readTimeout, boolean isAddressBar) {
            this.method = method;
            this.isOutput = isOutput;
            this.isInput = isInput;
            this.isUserCache = isUserCache;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.isAddressBar = isAddressBar;
        }
    }

    /**
     * Formats NAME/VERSION (os.name/os.version); a missing system property prints as null.
     */
    private static String getUserAgent() {
        return String.format("%s/%s (%s/%s)", NAME, VERSION, System.getProperty("os.name"), System.getProperty("os.version"));
    }
}
