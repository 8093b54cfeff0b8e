package com.tellelix.request;

import java.util.Map;

/**
 * 构建请求类接口
 */
public interface IMidRequestBuilder {

    /**
     * 发送请求
     *
     * @param pars 请求参数,必填对象
     * @param responseClass  返回对象的类型
     * @param handler 回调事件
     * @param <R>  返回对象
     */
    <R> void send(Object[] pars, Class<R> responseClass, IMidRequestHandler<R> handler);

    /**
     * 发送请求
     *
     * @param pars 请求参数,必填对象
     * @param values 可添加参数,类型应为Map<String, Object>
     * @param responseClass  返回对象的类型
     * @param handler 回调事件
     * @param <R>       返回结果
     */
    <R> void send(Object[] pars, Map<String, Object> values, Class<R> responseClass, IMidRequestHandler<R> handler);

    /**
     * 发送请求,显示加载提示框
     *
     * @param pars 请求参数,必填对象
     * @param responseClass  返回对象的类型
     * @param handler 回调事件
     * @param <R>  返回对象
     */
    <R> void sendL(Object[] pars, Class<R> responseClass, IMidRequestHandler<R> handler);

    /**
     * 发送请求,显示加载提示框
     *
     * @param pars 请求参数,必填对象
     * @param values 可添加参数,类型应为Map<String, Object>
     * @param responseClass  返回对象的类型
     * @param handler 回调事件
     * @param <R>       返回结果
     */
    <R> void sendL(Object[] pars, Map<String, Object> values, Class<R> responseClass, IMidRequestHandler<R> handler);

}
