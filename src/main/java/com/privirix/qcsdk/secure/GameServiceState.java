/*
 * Tells whether the manifest's application meta-data turns the game-services flag on. It reads the
 * flag again on every call, through a single shared instance.
 */
package com.privirix.qcsdk.secure;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Whether the game uses Play Games services (the manifest's meta-data "qc.game.services").
 */
public class GameServiceState {
    private static final GameServiceState instance = new GameServiceState();

    public static GameServiceState getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // Any failure counts as disabled, including a null app context before ActivityUtil.init,
        // as do missing meta-data and a missing key.
        try {
            Context context = ActivityUtil.getAppContext();
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.getBoolean("qc.game.services", false);
        } catch (Exception e) {
            return false;
        }
    }
}
