/*
 * A plain holder of one login's inputs and the server's user id, token and creation time; every
 * field starts empty or false, and type starts as None.
 */
package com.privirix.qcsdk.secure;

/**
 * One login: what the user typed and what the server answered.
 */
public class LoginInfo {

    /** In the order the saved "last login" records them. */
    public enum LoginType {
        None, Normal, Guest, Google, GoogleGame, Amazon, Other, Facebook, Twitter, PhoneSMS, Platform
    }

    public LoginType type = LoginType.None;
    public String account;
    public String password;
    public String phone;
    public String platform;
    public boolean isBind;
    public boolean remember;
    public boolean savePassword;
    public String userId;
    public String token;
    public String createdAt;
    public boolean isNew;
}
