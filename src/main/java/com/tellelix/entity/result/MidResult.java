/*
 * Base reply shared by the result types: a numeric status and message text.
 */
package com.tellelix.entity.result;

/**
 * 通用结果: ret 0 成功, 其他失败; msg 说明或数据
 */
public class MidResult {
    public int ret;
    public String msg;
}
