/*
 * Sends a generic request to any URL the caller gives and hands back the raw response. It
 * overrides createRequestData directly, so setRequest is not used. parseResponse stores the whole
 * MidResponse in the result's public response field.
 */
package com.tellelix.request.impl;

import com.tellelix.log.MidLog;
import com.tellelix.request.MidRequestParameterException;
import com.tellelix.request.requests.IMidRequestData;
import com.tellelix.request.requests.MidAbstractRequestData;
import com.tellelix.request.requests.MidRequestData;
import com.tellelix.request.requests.MidRequestJsonData;
import com.tellelix.request.requests.MidResponse;

import java.util.Map;

/**
 * Midsdk http请求
 */
public class MidHttp extends MidBaseRequest {
    @Override
    IMidRequestData createRequestData(Object[] pars, Map<String, Object> values) throws MidRequestParameterException {
        // pars[0] is a Boolean that chooses POST over GET, pars[1] is a Boolean that chooses a
        // JSON body, and pars[2] is the url. Both flags must be Boolean or the cast fails. For
        // example, {false, false, url} builds a GET form request, while pars[1] of true builds a
        // JSON POST and ignores pars[0].
        if (pars.length < 3) {
            throw new MidRequestParameterException("请求参数不足");
        }
        MidAbstractRequestData data;
        if ((Boolean) pars[1])
            data = newJsonData(values);
        else
            data = newData(values, (Boolean) pars[0]);
        data.setUrl(pars[2].toString());
        MidLog.d(getClass().getName() + " url:" + data.url());
        MidLog.d(getClass().getName() + " send par:" + data.getPars());
        return data;
    }

    private MidRequestJsonData newJsonData(Map<String, Object> values) {
        MidRequestJsonData data = new MidRequestJsonData();
        if (values != null) {
            // The whole map is passed in one call, unlike the entry-by-entry copy used for form
            // data.
            data.addRequestData(values);
        }
        data.post();
        return data;
    }
    private MidRequestData newData(Map<String, Object> values, boolean isPost) {
        MidRequestData data = new MidRequestData();
        if (values != null) {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                data.addRequestData(value.getKey(), value.getValue());
            }
        }
        if (isPost)
            data.post();
        else
            data.get();
        return data;
    }

    @Override
    public <R> R parseResponse(MidResponse response, Class<R> clazz) throws Exception {
        R r = clazz.newInstance();
        setFieldValue(clazz, r, "response", response);
        return r;
    }

    @Override
    public final void setRequest(Object[] pars, MidRequestData data) throws MidRequestParameterException {}

}
