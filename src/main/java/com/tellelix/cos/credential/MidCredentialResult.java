/*
 * Credential service reply; success needs Code 0 and a non-null Data, whatever Message holds.
 */
package com.tellelix.cos.credential;

/**
 * 临时密钥服务返回
 */
public class MidCredentialResult {
    public int Code;
    public String Message;
    public MidCredential Data;

    public boolean isSuccessful() {
        return Code == 0 && Data != null;
    }
}
