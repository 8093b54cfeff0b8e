package com.tellelix.config;

/**
 * 自定义配置读取
 */
public interface IMidCustomConfigReadable {
    /**
     * ms.txt 读取
     */
    String readMS(String key);

    /**
     * Manifest.meta-data 读取
     */
    String readMetaData(String key);
}
