/*
 * Verifies a token with the verifyToken endpoint and, on success, returns the token string found
 * in Data.
 */
package com.tellelix.request.impl;

import com.tellelix.request.MidRequestParameterException;
import com.tellelix.request.MidRequestUrls;
import com.tellelix.request.requests.MidRequestData;
import com.tellelix.request.requests.MidResponse;

import org.json.JSONObject;

/**
 * Midsdk验证token
 */
public class MidUserId extends MidBaseRequest {

    @Override
    public void setRequest(Object[] pars, MidRequestData data) throws MidRequestParameterException {
        // Needs one argument, the token in pars[0].
        if (pars.length < 1) {
            throw new MidRequestParameterException("至少需要一个参数");
        }
        data.addRequestData("AppId", getConfig().midId)
                .addRequestData("Token", pars[0])
                .post()
                .setUrl(MidRequestUrls.MID_USERID.url());
    }

    @Override
    public <R> R parseResponse(MidResponse response, Class<R> clazz) throws Exception {
        R t = clazz.newInstance();
        JSONObject json = response.getJSONObject();
        final int code = json.getInt("Code");
        setFieldValue(clazz, t, "ret", code);
        // Code 0 fills token from the Data string. Any other code fills msg instead, and a missing
        // Message then throws, so the handler gets OnFail.
        if (code == 0) {
            setFieldValue(clazz, t, "token", json.getString("Data"));
        }
        else
            setFieldValue(clazz, t, "msg", json.getString("Message"));
        return t;
    }

}
