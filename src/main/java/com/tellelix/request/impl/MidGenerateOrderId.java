/*
 * Requests a new order from the order endpoint and parses the returned order details into the
 * caller's result type.
 */
package com.tellelix.request.impl;

import com.tellelix.request.MidRequestParameterException;
import com.tellelix.request.MidRequestUrls;
import com.tellelix.request.requests.MidRequestData;
import com.tellelix.request.requests.MidResponse;

import org.json.JSONObject;

/**
 * Midsdk生成订单号
 */
public class MidGenerateOrderId extends MidBaseRequest {

    @Override
    public void setRequest(Object[] pars, MidRequestData data) throws MidRequestParameterException {
        // Needs at least eight arguments in this order: user id, product id, order id, extra info,
        // player id, server id, notify url and charge money. AppId and AdSrc come from the config.
        if (pars == null || pars.length < 8) {
            throw new MidRequestParameterException("请求参数不足");
        }
        data.addRequestData("AppId", getConfig().midId)
            .addRequestData("UserId", pars[0])
            .addRequestData("ProductId", pars[1])
            .addRequestData("OrderId", pars[2])
            .addRequestData("ExtraInfo", pars[3])
            .addRequestData("PlayerId", pars[4])
            .addRequestData("ServerId", pars[5])
            .addRequestData("AdSrc", getConfig().adsrc)
            .addRequestData("NotifyUrl", pars[6])
            .addRequestData("ChargeMoney", pars[7])
            .post()
            .setUrl(MidRequestUrls.MID_ORDER.url());
    }
    @Override
    public <R> R parseResponse(MidResponse response, Class<R> clazz) throws Exception {
        // ret is always set from Code; the order fields are read only when Code is 0.
        R t = clazz.newInstance();
        JSONObject json = response.getJSONObject();
        final int code = json.getInt("Code");
        setFieldValue(clazz, t, "ret", code);

        if (code == 0) {
            JSONObject data = json.getJSONObject("Data");
            setFieldValue(clazz, t, "type", data.getInt("ChangeType"));
            setFieldValue(clazz, t, "orderId", data.getString("OrderId"));
            setFieldValue(clazz, t, "sdkUserId", data.getString("SdkUserId"));
            setFieldValue(clazz, t, "userGameInfo", data.getString("UserGameInfo"));
            // Expired and ExtraData are read from the top level of the reply, not from Data, and
            // only when they are present.
            if (json.has("Expired"))
                setFieldValue(clazz, t, "expired", json.getInt("Expired"));
            if (json.has("ExtraData"))
                setFieldValue(clazz, t, "extraData", json.getString("ExtraData"));
        }
        // Message is read for every code, so a reply without it throws and the handler gets
        // OnFail.
        setFieldValue(clazz, t, "msg", json.getString("Message"));
        return t;
    }

}
