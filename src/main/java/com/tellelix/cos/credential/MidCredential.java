/*
 * Temporary credential read from server JSON; both checks compare ExpiredTime, in seconds, with
 * the clock divided down from milliseconds.
 */
package com.tellelix.cos.credential;

import android.text.TextUtils;

/**
 * 临时密钥 (字段名与服务端 JSON 一致)
 */
public class MidCredential {
    public String TmpSecretId;
    public String TmpSecretKey;
    public String Token;
    /**
     * 过期时间, 秒
     */
    public long ExpiredTime;

    /**
     * 距过期还有一分钟以上
     */
    public boolean checkCredentialsTime() {
        // Example: ExpiredTime 1000 with the clock at 940 s gives 60, which is not above 60, so
        // false.
        return hasValid() && ExpiredTime - System.currentTimeMillis() / 1000 > 60;
    }

    public boolean hasValid() {
        return !TextUtils.isEmpty(TmpSecretId) && !TextUtils.isEmpty(TmpSecretKey) && !TextUtils.isEmpty(Token)
                && ExpiredTime > System.currentTimeMillis() / 1000;
    }
}
