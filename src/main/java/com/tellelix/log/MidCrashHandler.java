/*
 * Installs a process-wide default handler that logs an uncaught exception through MidAgentLog and
 * then kills the process; isInit keeps installation to once.
 */
package com.tellelix.log;

public class MidCrashHandler implements Thread.UncaughtExceptionHandler {

    private static boolean isInit;

    private MidCrashHandler() {
    }

    public static void init() {
        if (!isInit) {
            isInit = true;
            Thread.setDefaultUncaughtExceptionHandler(new MidCrashHandler());
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        MidAgentLog.crashHandlerErr(t, e);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
