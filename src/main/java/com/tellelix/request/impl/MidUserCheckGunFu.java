/*
 * Sends a token and a minimum level to the CheckGunFu endpoint and reduces the reply to ret and
 * msg.
 */
package com.tellelix.request.impl;

import com.tellelix.request.MidRequestParameterException;
import com.tellelix.request.MidRequestUrls;
import com.tellelix.request.requests.MidRequestData;
import com.tellelix.request.requests.MidResponse;

import org.json.JSONObject;

/**
 * Midsdk检查用户滚服
 */
public class MidUserCheckGunFu extends MidBaseRequest {

    @Override
    public void setRequest(Object[] pars, MidRequestData data) throws MidRequestParameterException {
        // Needs two arguments: pars[0] is the token and pars[1] is the minimum level.
        if (pars.length < 2) {
            throw new MidRequestParameterException("至少需要一个参数");
        }
        data.addRequestData("AppId", getConfig().midId)
                .addRequestData("Token", pars[0])
                .addRequestData("MinLv", pars[1])
                .post()
                .setUrl(MidRequestUrls.USER_CHECK_GUN_FU.url());
    }

    @Override
    public <R> R parseResponse(MidResponse response, Class<R> clazz) throws Exception {
        R t = clazz.newInstance();
        JSONObject json = new JSONObject(response.getStr());
        // ret is the integer Data only when Code is present and 0 and Data is present; otherwise
        // it is -1, e.g. Code 3 gives -1. msg is set only when Message exists.
        if (json.has("Code") && json.getInt("Code") == 0 && json.has("Data")) {
            setFieldValue(clazz, t, "ret", json.getInt("Data"));
        } else {
            setFieldValue(clazz, t, "ret", -1);
        }
        if (json.has("Message")) {
            setFieldValue(clazz, t, "msg", json.getString("Message"));
        }
        return t;
    }

}
