/*
 * Delivery routes for codes; sendVerifyCode sends the constant's name.
 */
package com.privirix.qcsdk.secure;

/**
 * Where a verification code is sent.
 */
public enum VerifyChannel {
    Email
}
