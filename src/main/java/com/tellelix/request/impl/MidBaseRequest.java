/*
 * Sends a request built by a subclass through one shared async client and turns the reply into the
 * caller's result type. The four public send methods all lead into the private send. It can open a
 * loading box, gets the data from createRequestData and the subclass's setRequest, and passes a
 * MidResponseResult callback to the client. That callback closes the box, checks the HTTP status,
 * calls the subclass's parseResponse and reports to the handler. setFieldValue lets parseResponse
 * fill result fields by name.
 */
package com.tellelix.request.impl;

import android.util.Base64;

import com.tellelix.common.MidPopupBox;
import com.tellelix.config.MidConfig;
import com.tellelix.config.MidConfigBuilder;
import com.tellelix.log.MidLog;
import com.tellelix.request.IMidRequestBuilder;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.MidNetException;
import com.tellelix.request.MidRequestParameterException;
import com.tellelix.request.requests.IMidRequestData;
import com.tellelix.request.requests.MidAsyncRequest;
import com.tellelix.request.requests.MidNetworkUnavailableException;
import com.tellelix.request.requests.MidRequestData;
import com.tellelix.request.requests.MidResponse;
import com.tellelix.request.requests.MidResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Midsdk请求基类
 */
public abstract class MidBaseRequest implements IMidRequestBuilder {

    /**
     * One client shared by every request instance and subclass.
     */
    private static final MidAsyncRequest request = new MidAsyncRequest();

    /**
     * 发送请求,无须加载提示
     *
     * @param pars          请求参数,必填对象
     * @param responseClass 返回对象的类型
     * @param handler       回调事件
     * @param <R>           返回对象
     */
    @Override
    public final <R> void send(Object[] pars, Class<R> responseClass, IMidRequestHandler<R> handler) {
        send(pars, null, responseClass, handler);
    }

    /**
     * 发送请求,无须加载提示
     *
     * @param pars      请求参数,必填对象
     * @param values    可添加参数,类型应为Map<String, Object>
     * @param handler   回调事件
     * @param <R>       返回结果
     */
    @Override
    public final <R> void send(Object[] pars, Map<String, Object> values, Class<R> responseClass, IMidRequestHandler<R> handler) {
        send(pars, values, responseClass, handler, false);
    }

    /**
     * 发送请求,内容加载提示框
     *
     * @param pars     请求参数,必填对象
     * @param responseClass 返回对象的类型
     * @param <R>      返回对象
     */
    @Override
    public final <R> void sendL(Object[] pars, Class<R> responseClass, IMidRequestHandler<R> handler) {
        sendL(pars, null, responseClass, handler);
    }

    /**
     * 发送请求,内容加载提示框
     *
     *
     * @param pars      请求参数,必填对象
     * @param values    可添加参数,类型应为Map<String,Object>
     * @param handler   回调事件
     * @param <R>       返回结果
     */
    @Override
    public final <R> void sendL(Object[] pars, Map<String, Object> values, Class<R> responseClass, IMidRequestHandler<R> handler) {
        send(pars, values, responseClass, handler, true);
    }


    /**
     * 发送请求
     *
     * @param pars          请求参数,必填对象
     * @param values        可添加参数,类型应为Map<String,Object>
     * @param responseClass 返回对象的类型
     * @param handler       回调事件
     * @param loading       是否显示提示框
     * @param <R>           返回结果
     */
    private <R> void send(Object[] pars, Map<String, Object> values, Class<R> responseClass, IMidRequestHandler<R> handler, boolean loading) {
        // The loading box opens before the data is built, so a parameter error below can close it
        // again.
        try {
            if (loading)
                MidPopupBox.loadingBeg(null);
            // Only MidRequestParameterException is handled here; any other exception from building
            // the data goes back to the caller.
            request.send(createRequestData(pars, values), new MidResponseResult<>(handler, loading, responseClass));
        } catch (MidRequestParameterException e) {
            e.printStackTrace();
            MidLog.e(e);
            if (loading)
                MidPopupBox.loadingEnd();
            // The toast text is this prefix followed by the exception message, which already
            // starts with "HTTP request error: ".
            final String errorMessage = "error :" + e.getMessage();
            MidPopupBox.showToast(errorMessage);
            // A null handler is allowed; the failure is then only logged and shown.
            if (handler != null)
                handler.OnFail(e);
        }
    }

    /**
     * 创建请求数据
     */
    IMidRequestData createRequestData(Object[] pars, Map<String, Object> values) throws MidRequestParameterException {
        // Extra values go in first, then setRequest adds the subclass's parameters. This method is
        // package-private so that subclasses in this package can replace the whole step.
        MidRequestData data = new MidRequestData();
        if (values != null) {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                data.addRequestData(value.getKey(), value.getValue());
            }
        }
        setRequest(pars, data);
        MidLog.d(getClass().getName() + " url:" + data.url());
        MidLog.d(getClass().getName() + " send par:" + data.getPars());
        return data;
    }

    /**
     * 根据name设置类对象的某个属性
     *
     * @param <R>      需要修改的属性所在的类
     * @param clazz    需要修改的属性所在的Class对象
     * @param name     属性名
     * @param value    新的值
     * @param <T>      值的类型
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public final <R, T> void setFieldValue(Class<?> clazz, R objClazz, String name, T value) throws NoSuchFieldException, IllegalAccessException {
        // getField finds only public fields, including inherited ones. A missing name throws
        // NoSuchFieldException, which parseResponse passes on so that the handler gets OnFail.
        // Field.set unboxes a wrapper such as Integer into a primitive field.
        Field field;
        field = clazz.getField(name);
        field.setAccessible(true);//取消Java语言访问检查。
        field.set(objClazz, value); //为字段赋值
    }

    /**
     * 获取mid游戏配置信息
     * @return MidConfig
     */
    public final MidConfig getConfig() {
       return MidConfigBuilder.getBuilder().config();
    }

    /**
     * 签名：对参数做URL编码和Base64后拼接密钥，取SHA1十六进制串
     *
     * @param value 签名参数
     * @param key   签名密钥
     */
    public static String signature(final String value, final String key) {
        return signature(value, key, true);
    }
    /**
     * 签名：对参数做(可选)URL编码和Base64后拼接密钥，取SHA1十六进制串
     *
     * @param value 签名参数
     * @param key   签名密钥
     * @param encode   是否编码参数签名
     */
    public static String signature(String value, String key, boolean encode) {
        // The steps are optional UTF-8 URL encoding, Base64 without line breaks, appending the
        // key, SHA1, then lowercase hex. Any encoding or algorithm error returns an empty string.
        try {
            MidLog.d("signature value: " + value);
            StringBuilder sb = new StringBuilder();

            value = Base64.encodeToString((encode ? URLEncoder.encode(value, "UTF-8") : value).getBytes(), Base64.NO_WRAP);
            value += key;

            MessageDigest digest = MessageDigest.getInstance("SHA1");

            byte[] r = digest.digest(value.getBytes());

            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so each
            // byte becomes exactly two digits. For example, 0x0a gives 266, then "10a", then "0a".
            for (byte aR : r)
                sb.append(Integer.toString((aR & 0xff) + 0x100, 16).substring(1));
            value = sb.toString();

            // The hex string holds only 0-9 and a-f, so URL encoding returns it unchanged.
            return encode ? URLEncoder.encode(value, "UTF-8") : value;
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            MidLog.e(e);
        }
        return "";
    }

    /**
     * An inner class, so it can call the enclosing request's parseResponse and getConfig; each
     * send call creates its own instance.
     */
    private class MidResponseResult<R> extends MidResponseHandler {

        private final IMidRequestHandler<R> handler;
        private final boolean isLoading;
        private final Class<R> clazz;

        MidResponseResult(IMidRequestHandler<R> handler, boolean isLoading, Class<R> clazz) {
            this.handler = handler;
            this.isLoading = isLoading;
            this.clazz = clazz;
        }

        @Override
        public void onSuccess(MidResponse response) {
            if (isLoading)
                MidPopupBox.loadingEnd();
            // Any status other than 200, e.g. 500, becomes a MidNetException with that status, and
            // the body is not parsed.
            if (response.getStatus() != 200) {
                if (handler != null) {
                    handler.OnFail(new MidNetException(response.getStatus()));
                }
                return;
            }
            MidLog.d(MidBaseRequest.this.getClass().getSimpleName() + " send result:" + response.getStr());
            try {
                // Without a handler the response is still parsed, so parse side effects still
                // happen, such as the token caching in MidToken; the result is then dropped.
                if (handler == null)
                    parseResponse(response, clazz);
                else {
                    handler.OnSuccess(parseResponse(response, clazz));
                }
            } catch (Exception e) {
                MidLog.e(e);
                if (handler != null) {
                    handler.OnFail(e);
                }
            }
        }

        @Override
        public void onFail(Exception e) {
            MidLog.e(e);
            if (isLoading)
                MidPopupBox.loadingEnd();
            // Only a network-unavailable error is shown as a toast. Every failure of the request
            // sets the config's isSpare flag before the handler is called.
            if (e instanceof MidNetworkUnavailableException)
                MidPopupBox.showToast(e.getMessage());
            getConfig().isSpare = true;
            if (handler != null) {
                handler.OnFail(e);
            }
        }
    }

    /**
     * Returns the lowercase MD5 hex of the string's default-charset bytes, padding single-digit
     * bytes, e.g. 0x05 becomes "05". Returns null if MD5 is not available.
     */
    public static String md5(String string) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(string.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            MidLog.e(e);
        }
        return null;
    }


    /**
     * 解析请求结果
     *
     * @param response 请求结果
     * @param clazz 返回的解析对象
     * @return 返回解析后的数据
     * @throws Exception 解析失败时抛出
     */
    public  abstract <R> R parseResponse(MidResponse response, Class<R> clazz) throws Exception;

    /**
     * 设置发送消息包
     *
     * @param pars 输入参数
     * @param data 需要填充的请求数据
     */
    public abstract void setRequest( Object[] pars, MidRequestData data) throws MidRequestParameterException;

}
