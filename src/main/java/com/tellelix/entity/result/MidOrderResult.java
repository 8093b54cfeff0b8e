/*
 * Order reply fields on top of MidResult's status, including a nested MidPayParams.
 */
package com.tellelix.entity.result;

import com.tellelix.entity.MidPayParams;

/**
 * 下单结果
 */
public class MidOrderResult extends MidResult {
    public int type;
    public String orderId;
    public String sdkUserId;
    public String userGameInfo;
    public int expired;
    public String extraData;
    public MidPayParams payParams;
}
