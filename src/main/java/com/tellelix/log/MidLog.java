/*
 * Facade that forwards each level call unchanged to MidAgentLog. init sets up MidAgentLog and
 * installs the crash handler.
 */
package com.tellelix.log;

import android.content.Context;

public final class MidLog {

    /**
     * Repeated calls install the crash handler only once, since MidCrashHandler checks its own
     * flag.
     */
    public static void init(Context context) {
        MidAgentLog.init(context);
        MidCrashHandler.init();
    }

    public static void v(String msg) {
        MidAgentLog.v(msg);
    }

    public static void d(String msg) {
        MidAgentLog.d(msg);
    }

    public static void i(String msg) {
        MidAgentLog.i(msg);
    }

    public static void w(String msg) {
        MidAgentLog.w(msg);
    }

    public static void e(String msg) {
        MidAgentLog.e(msg);
    }

    public static void e(Throwable tr) {
        MidAgentLog.e(tr);
    }
}
