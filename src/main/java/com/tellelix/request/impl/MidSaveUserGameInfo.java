/*
 * Saves the player's game profile to the user info endpoint; the parent class parses the reply
 * into ret and msg only.
 */
package com.tellelix.request.impl;

import com.tellelix.request.MidRequestParameterException;
import com.tellelix.request.MidRequestUrls;
import com.tellelix.request.requests.MidRequestData;

/**
 * Midsdk保存用户游戏信息
 */
public class MidSaveUserGameInfo extends MidAbstractToMidResult {

    @Override
    public void setRequest(Object[] pars, MidRequestData data) throws MidRequestParameterException {
        if (pars == null) {
            throw new MidRequestParameterException("请求参数不足");
        }
        // Needs seven arguments: user id, player id, server id, server name, name, level and vip
        // level.
        if (pars.length < 7) {
            throw new MidRequestParameterException("请求参数不足");
        }
        // ExtraInfo is a JSON string built by concatenation, with partnerId left unquoted, e.g. a
        // partnerId of 12 gives {"partnerId":12}.
        data.addRequestData("UserId", pars[0])
            .addRequestData("AppId", getConfig().midId)
            .addRequestData("PlayerId", pars[1])
            .addRequestData("ServerId", pars[2])
            .addRequestData("ServerName", pars[3])
            .addRequestData("Name", pars[4])
            .addRequestData("Lv", pars[5])
            .addRequestData("Vip", pars[6])
            .post()
            .addRequestData("ExtraInfo", "{\"partnerId\":"+getConfig().partnerId+"}")
            .setUrl(MidRequestUrls.SAVE_USER_INFO.url());
    }

}
