/*
 * Handles payment. pay lets the channel veto the purchase, stores the params and requests an order
 * from "MidGenerateOrderId". A successful order records a charge-begin event, keeps its orderId
 * and goes either to getMidApi() or to the channel's onPay. The channel's payment result returns
 * through payApiHandler, which init registers. It records charge-end for the kept orderId and
 * reports to getHandler().onPay.
 */
package com.tellelix.api;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

public final class MidPayApi extends MidBaseApi {

    /**
     * Params of the order request in flight; the order handler reads it, and it is reset to null
     * once the request succeeds or fails.
     */
    private static MidPayParams params;
    /**
     * Kept from the last successful order so that payApiHandler can report charge end for it.
     */
    private static String orderId;

    public static void init(MidBaseChannelApi api) {
        api.setPayApiHandler(payApiHandler);
    }

    public static void pay(MidPayParams params) {
        // The channel decides whether this recharge may proceed
        if (getApi().isRecharge(params)) {
            MidPayApi.params = params;
            getOrder(params);
        }
    }

    /**
     * Repeats the order request only while params is set, that is between pay and the order
     * response.
     */
    public static void generateOrder() {
        if (params != null)
            getOrder(params);
    }

    private static void getOrder(MidPayParams params) {
        // Price is sent as truncated hundredths: 6.0 becomes 600, 0.999 becomes 99. The channel's
        // onOrder() value goes along with the fields.
        getFactory().getRequest("MidGenerateOrderId")
                .sendL(new Object[]{
                        params.userId,
                        params.productId,
                        params.orderId,
                        params.extraInfo,
                        params.roleId,
                        params.serverId,
                        params.notifyUrl,
                        (int)(params.price * 100.0)},
                        getApi().onOrder(),
                        MidOrderResult.class, orderRequestHandler);
    }

    private static final IMidRequestHandler<MidOrderResult> orderRequestHandler = new IMidRequestHandler<MidOrderResult>() {

        @Override
        public void OnSuccess(MidOrderResult result) {
            // A non-zero ret skips the channel and goes straight to the game handler.
            if (result.ret == 0) {
                getEventApi().chargeBeg(result.orderId, params.productId, params.price, params.buyCount);
                orderId = result.orderId;
                result.payParams = params;
                if (result.expired == 1)
                    MidEventApi.setExpired(true);
                // Type 1 orders go to getMidApi() with a fixed sdkUserId; every other type goes to
                // the channel.
                if (result.type == 1) {
                    result.sdkUserId = "hss6";
                    getMidApi().onPay(result);
                } else
                    getApi().onPay(result);
            } else
                getHandler().onPay(result);
            // Cleared on both branches, so generateOrder has nothing to resend after a response.
            params = null;
        }

        @Override
        public void OnFail(Exception e) {
            MidResult result = new MidResult();
            result.ret = -1;
            result.msg = "获取订单失败：" + e.getMessage();
            getHandler().onPay(result);
            params = null;
        }
    };

    private static final IMidApiHandler<MidResult> payApiHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            // Charge end is recorded only on ret 0, but the game handler is called for every
            // result.
            if (result.ret == 0) {
                getEventApi().charegeEnd(orderId);
            }
            getHandler().onPay(result);
        }
    };
}
