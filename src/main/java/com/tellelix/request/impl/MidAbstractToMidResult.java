/*
 * Parses a reply that carries only a result code and an optional message into the caller's result
 * type.
 */
package com.tellelix.request.impl;

import com.tellelix.request.requests.MidResponse;

import org.json.JSONObject;

public abstract class MidAbstractToMidResult extends MidBaseRequest {
    @Override
    public <R> R parseResponse(MidResponse response, Class<R> clazz) throws Exception {
        R t = clazz.newInstance();
        JSONObject json = new JSONObject(response.getStr());
        // A missing Code throws, so the handler gets OnFail; msg stays unset when there is no
        // Message.
        setFieldValue(clazz, t, "ret", json.getInt("Code"));
        if (json.has("Message"))
            setFieldValue(clazz, t, "msg", json.getString("Message"));
        return t;
    }
}
