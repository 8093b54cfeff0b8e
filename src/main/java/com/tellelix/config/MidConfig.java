/*
 * A plain holder for SDK settings: ms.txt values, device and identifier fields, and channel flags.
 * All fields are public and mutable, with no logic of their own.
 */
package com.tellelix.config;

import android.content.Context;

/**
 * mid 配置信息, 整个进程只有一个实例
 */
public class MidConfig {
    public Context context;
    public String appId;
    public String midId;
    public String appKey;
    public String adsrc;
    public boolean openFloat;
    /**
     * Base address of the forum server. MidChannelForum appends request paths and the uid query
     * directly to it.
     */
    public String forum;
    /**
     * 协议提示页地址, 读取 ms.txt 后附加 appid
     */
    public String agreementTipsUrl = "https://api.example/agreement/tips";
    public String protocol;
    public String device;
    public String resolution;
    public String packageName;
    public String manufacturer;
    public String model;
    public String osVersion;
    public String version;
    public String idfa;
    public boolean isIdfa;
    public String oaid;
    public String androidId;
    public String udid;
    public String mac;
    public String carrier;
    public int partnerId;
    public String platform;
    public boolean isSpare;
}
