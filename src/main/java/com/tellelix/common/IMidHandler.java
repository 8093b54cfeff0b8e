/*
 * Callbacks the game supplies to receive init, login, logout, payment, exit and real-name results.
 * Login and real-name use their own result types.
 */
package com.tellelix.common;

import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;

/**
 * 游戏接收 SDK 结果的回调
 */
public interface IMidHandler {
    void onInit(MidResult result);

    void onLogin(MidLoginResult result);

    void onLogout(MidResult result);

    void onPay(MidResult result);

    void onExit(MidResult result);

    void onRealName(MidRealNameResult result);
}
