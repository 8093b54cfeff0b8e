/*
 * Holds the shared reporter, a synchronized list of messages held back while reporting is paused,
 * and a one-thread executor. The executor's unbounded queue runs resend tasks one by one in
 * submission order. Iterating the list still needs a lock on the list itself.
 */
package com.privirix.qcsdk.secure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends error reports that the first try could not deliver, one at a time.
 */
public class ErrorReporter {
    public static volatile ErrorReporter instance;
    /** Reports kept while reporting is paused. */
    public static List<String> pendingMessages = Collections.synchronizedList(new ArrayList<String>());
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}
