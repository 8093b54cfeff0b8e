/*
 * Login reply fields added to MidResult's shared ret and msg status.
 */
package com.tellelix.entity.result;

/**
 * 登录结果
 */
public class MidLoginResult extends MidResult {
    public String token;
    public boolean newUser;
    public boolean isNew;
    public String extraData;
    public int age;
    public int hasIdAuth;
}
