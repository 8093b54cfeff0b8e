/*
 * Sends login info to the token endpoint. On success it caches the central access token and fills
 * the result with the token and the new-user flags.
 */
package com.tellelix.request.impl;

import com.tellelix.common.MidCache;
import com.tellelix.request.MidRequestParameterException;
import com.tellelix.request.MidRequestUrls;
import com.tellelix.request.requests.MidRequestData;
import com.tellelix.request.requests.MidResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Midsdk获取token
 */
public class MidToken extends MidBaseRequest {

    @Override
    public void setRequest(Object[] pars, MidRequestData data) throws MidRequestParameterException {
        // pars[0] must be text that parses as a JSON object. The config's adSrc, udid, idfa and
        // platform are put into it, replacing any keys with the same names, and the whole object
        // is sent as one LoginInfo string.
        if (pars.length < 1) {
            throw new MidRequestParameterException("至少需要一个参数");
        }
        try {
            JSONObject json = new JSONObject(pars[0].toString());
            json.put("adSrc", getConfig().adsrc);
            json.put("udid", getConfig().udid);
            json.put("idfa", getConfig().idfa);
            json.put("platform", getConfig().platform);
            data.addRequestData("AppId", getConfig().midId)
                .addRequestData("LoginInfo", json.toString())
                .post()
                .setUrl(MidRequestUrls.MID_TOKEN.url());
        } catch (JSONException e) {
            // A parse error becomes a parameter error, so send shows a toast and calls OnFail.
            throw new MidRequestParameterException("参数必须为Json字符串");
        }
    }

    @Override
    public <R> R parseResponse(MidResponse response, Class<R> clazz) throws Exception {
        R t = clazz.newInstance();
        JSONObject json = response.getJSONObject();
        final int code = json.getInt("Code");
        setFieldValue(clazz, t, "ret", code);
        if (code == 0) {
            // isNull is true both for an absent key and for a JSON null, so extraData becomes an
            // empty string in either case. A non-zero Code sets only ret and msg.
            if (!json.isNull("ExtraData"))
                setFieldValue(clazz, t, "extraData", json.getString("ExtraData"));
            else
                setFieldValue(clazz, t, "extraData", "");
            JSONObject data = json.getJSONObject("Data");
            // 获取中心token
            if (!data.isNull("ExtraData")) {
                // Data.ExtraData is itself a JSON string; its access_token is saved with MidCache.
                // A missing access_token throws, so the handler gets OnFail.
                JSONObject extra = new JSONObject(data.getString("ExtraData"));
                MidCache.putSharedString(MidCache.MID_ACCESS_TOKEN, extra.getString("access_token"));
            }
            // Both flags default to false when the key is absent.
            setFieldValue(clazz, t, "newUser", data.has("NewUser") && data.getBoolean("NewUser"));
            setFieldValue(clazz, t, "isNew", data.has("isNew") && data.getBoolean("isNew"));
            setFieldValue(clazz, t, "token", data.getString("Token"));
        }
        else
            setFieldValue(clazz, t, "msg", json.getString("Message"));
        return t;
    }

}
