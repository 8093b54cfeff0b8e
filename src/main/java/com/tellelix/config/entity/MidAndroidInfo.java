/*
 * A plain holder for device description fields, which MidConfig also carries under the same names.
 */
package com.tellelix.config.entity;

/**
 * 设备信息
 */
public class MidAndroidInfo {
    public String device;
    public String resolution;
    public String packageName;
    public String manufacturer;
    public String model;
    public String osVersion;
}
