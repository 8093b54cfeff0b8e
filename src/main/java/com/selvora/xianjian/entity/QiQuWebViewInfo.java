package com.selvora.xianjian.entity;

/**
 * Unity 打开网页的参数
 */
public class QiQuWebViewInfo {
    public String JSInterfaceScheme;
    public String url;
    public String data;
    public String mimeType;
    public String encoding;
    public int left;
    public int top;
    public int width;
    public int height;
}
