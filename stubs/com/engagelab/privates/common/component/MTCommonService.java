// Stand-in for the EngageLab MTPush SDK (a push service, not rebuilt): the service the SDK runs
// in; the stand-in works in the app's own process, so it does nothing.
package com.engagelab.privates.common.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MTCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
