/*
 * Real-name reply: age and hasIdAuth on top of MidResult's status.
 */
package com.tellelix.entity.result;

/**
 * 实名信息
 */
public class MidRealNameResult extends MidResult {
    public int age;
    public int hasIdAuth;
}
