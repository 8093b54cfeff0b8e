/*
 * Code purposes; sendVerifyCode sends the constant's name, for example Register.
 */
package com.privirix.qcsdk.secure;

/**
 * What a verification code is for.
 */
public enum VerifyScene {
    Register
}
