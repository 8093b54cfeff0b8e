package com.tellelix.config;

/**
 * 配置 读取 接口
 * @param <T>
 */
public interface IMidReadable<T> {

    /**
     * 同步读
     */
    T read();

    /**
     * 同步读
     */
    T read(String key);

    /**
     * 异步读
     */
    void read(AsyncReadableResult<T> result);


    /**
     * Keyed async read; readers that hold one fixed value ignore the key.
     */
    void read(String key, AsyncReadableResult<T> result);

    /**
     * 异步读 结果回调
     * @param <T>
     */
    interface AsyncReadableResult<T> {
        void onResult(T t);
    }

}
