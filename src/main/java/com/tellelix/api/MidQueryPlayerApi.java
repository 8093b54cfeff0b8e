/*
 * Sends the "MidUserCheckGunFu" request with a role id and a server id, and passes the reply to
 * the caller's handler. On failure the handler receives a result built with ret -1 and the
 * exception message, so it gets a callback for success and for failure alike.
 */
package com.tellelix.api;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

public class MidQueryPlayerApi extends MidBaseApi {

    public static void userGunFu(String roleId, int serverId, final IMidApiHandler<MidResult> apiHandler){
        getFactory().getRequest("MidUserCheckGunFu")
                .send(new Object[]{roleId, serverId}, MidResult.class, new IMidRequestHandler<MidResult>() {

                    @Override
                    public void OnSuccess(MidResult result) {
                        apiHandler.onResult(result);
                    }

                    @Override
                    public void OnFail(Exception e) {
                        MidResult result = new MidResult();
                        result.ret = -1;
                        result.msg = e.getMessage();
                        apiHandler.onResult(result);
                    }
                });
    }

}
