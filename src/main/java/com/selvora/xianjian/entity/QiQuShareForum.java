package com.selvora.xianjian.entity;

/**
 * 分享到论坛
 */
public class QiQuShareForum {
    public String userId;
    public String imgPath;
}
