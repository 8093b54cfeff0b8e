/*
 * Base for requests sent as JSON: it builds a MidRequestJsonData, copies the optional extra values
 * into it, then lets the subclass fill it through setJsonRequest.
 */
package com.tellelix.request.impl;

import com.tellelix.log.MidLog;
import com.tellelix.request.MidRequestParameterException;
import com.tellelix.request.requests.IMidRequestData;
import com.tellelix.request.requests.MidRequestData;
import com.tellelix.request.requests.MidRequestJsonData;

import java.util.Map;

public abstract class MidBaseJsonRequest extends MidBaseRequest {

    @Override
    IMidRequestData createRequestData(Object[] pars, Map<String, Object> values) throws MidRequestParameterException {
        MidRequestJsonData data = new MidRequestJsonData();
        if (values != null) {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                data.addRequestData(value.getKey(), value.getValue());
            }
        }
        // The extra values are added before the subclass's own parameters.
        setJsonRequest(pars, data);
        MidLog.d(getClass().getName() + " url:" + data.url());
        MidLog.d(getClass().getName() + " send par:" + data.getPars());
        return data;
    }
    public abstract void setJsonRequest(Object[] pars, MidRequestJsonData data) throws MidRequestParameterException;
    /**
     * Made final and empty so that subclasses fill the JSON data through setJsonRequest; the base
     * class's form-data path is not used here.
     */
    @Override
    public final void setRequest( Object[] pars, MidRequestData data) {}

}
