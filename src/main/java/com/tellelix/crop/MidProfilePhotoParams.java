/*
 * Upload inputs for the avatar flow: player id, target bucket and region, and extra data.
 */
package com.tellelix.crop;

/**
 * 头像上传参数
 */
public class MidProfilePhotoParams {
    public String playerId;
    public String bucket;
    public String region;
    public String exData;
}
