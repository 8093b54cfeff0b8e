/*
 * A plain holder for ms.txt values; each field has a same-named field in MidConfig.
 */
package com.tellelix.config.entity;

/**
 * ms.txt 配置
 */
public class MidMSConfig {
    public String appId;
    public String midId;
    public String appKey;
    public String adsrc;
    public boolean openFloat;
    public String forum;
    public String protocol;
}
