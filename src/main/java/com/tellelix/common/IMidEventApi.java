/*
 * Contract for an event reporter called on activity lifecycle, registration, new-user status,
 * custom events, and the start and end of a charge identified by its order id.
 */
package com.tellelix.common;

import android.content.Context;
import android.os.Bundle;

import com.tellelix.entity.MidEventParams;

/**
 * 事件上报接口
 */
public interface IMidEventApi {
    void onCreate(Context context, Bundle savedInstanceState);

    void init(Context context);

    void register(String method, boolean success);

    void isNew(boolean isNew);

    void onPause();

    void onResume();

    void event(MidEventParams params);

    void chargeBeg(String orderId, String productId, double amount, double bonus);

    void charegeEnd(String orderId);
}
