package com.privirix.qcsdk.secure;

/**
 * Whether the game uses Play Games services (the manifest's meta-data "qc.game.services").
 */
public class GameServiceState {
    private static final GameServiceState instance = new GameServiceState();

    public static GameServiceState getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        try {
            android.content.Context context = com.privirix.qcsdk.util.ActivityUtil.getAppContext();
            android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.getBoolean("qc.game.services", false);
        } catch (Exception e) {
            return false;
        }
    }
}
