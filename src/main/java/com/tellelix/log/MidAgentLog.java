/*
 * Static logger that prefixes each message with a short caller trail, sends it to Logcat under tag
 * MS, and appends it to .log files named by creation time. Writing to files needs both
 * logCachePath and logFiles to be set; otherwise only Logcat gets the text. New files are added at
 * the end of logFiles, so the last entry is the newest. A file is reused until it reaches 1 MB,
 * and the list is trimmed to five before each pick. Ordinary writes run on a new thread each,
 * while crash writes run on the calling thread.
 */
package com.tellelix.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 代理日志类
 */
public final class MidAgentLog {
    private static final String TAG = "MS";
    /**
     * Frame 6 is taken as the first frame worth printing; with PRINT_STACK_COUTN 2, up to three
     * frames (6 to 8) go into the prefix.
     */
    private static final int START_STACK_INDEX = 6;
    private static final int PRINT_STACK_COUTN = 2;

    private static final int LOG_FILE_MAX_SIZE = 1024 * 1024;
    private static final int LOG_FILES_MAX_NUM = 5;

    /**
     * Shared by every log call; both must be non-null or non-empty before any file is written.
     */
    private static String logCachePath;
    private static List<File> logFiles;

    static void init(Context context) {
    }

    static void d(String msg) {
        Log.d(TAG, appendLog(msg));
    }

    static void v(String msg) {
        Log.v(TAG, appendLog(msg));
    }

    static void i(String msg) {
        Log.i(TAG, appendLog(msg));
    }

    static void w(String msg) {
        Log.w(TAG, appendLog(msg));
    }

    static void e(String msg) {
        Log.e(TAG, appendLog(msg));
    }

    /**
     * Logs the full stack trace with no caller prefix.
     */
    static void e(Throwable tr) {
        String msg = getStackTraceInfo(tr);
        Log.e(TAG, msg);
        saveLog(msg);
    }

    /**
     * Writes through saveLogFile on this thread instead of saveLog's background thread, so the
     * write finishes before MidCrashHandler kills the process.
     */
    static void crashHandlerErr(Thread t, Throwable e) {
        Log.e(TAG, "Thread = " + t.getName() + '\n' + "Throwable = " + e.getMessage());
        String msg = getStackTraceInfo(e);
        Log.e(TAG, msg);
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(logCachePath) && logFiles != null) {
            saveLogFile(msg, getLogFile());
        }
    }

    /**
     * Renders printStackTrace into a string. If that fails it returns an empty string, which both
     * file writers then skip through their isEmpty checks.
     */
    private static String getStackTraceInfo(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            pw.close();
            return sw.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    private static String appendLog(String msg) {
        StringBuilder sb = new StringBuilder();
        appendStack(sb);
        String log = sb.append(msg).toString();
        saveLog(log);
        return log;
    }

    private static void appendStack(StringBuilder sb) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements != null && elements.length > START_STACK_INDEX) {
            // Math.min caps the start at the last index when the stack has fewer than nine frames.
            for (int i = Math.min(elements.length - 1, START_STACK_INDEX + PRINT_STACK_COUTN); i >= START_STACK_INDEX; --i) {
                StackTraceElement element = elements[i];
                if (element != null) {
                    String fileName = element.getFileName();
                    if (fileName != null) {
                        int index = fileName.indexOf('.');
                        // Cuts the name at its first dot; a name starting with a dot is kept whole
                        // because the index must be above 0.
                        if (index > 0) {
                            fileName = fileName.substring(0, index);
                        }
                    }
                    sb.append(fileName);
                    sb.append('(');
                    sb.append(elements[i].getLineNumber());
                    sb.append(")");
                    sb.append("->");
                }
            }
            StackTraceElement lastElement = elements[START_STACK_INDEX];
            if (lastElement != null) {
                sb.append(lastElement.getMethodName());
            }
        }
        // The newline is added even when the stack is too short, so the message always starts on
        // its own line.
        sb.append('\n');
    }

    private static void saveLog(String log) {
        if (!TextUtils.isEmpty(log) && !TextUtils.isEmpty(logCachePath) && logFiles != null) {
            writeStringToFile(log, getLogFile());
        }
    }

    /**
     * Accepts only regular files whose name, minus .log, parses strictly in the same pattern
     * createNewLogFile writes.
     */
    private static File[] getLogFiles(File file) {
        return file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(".log") && parseDate(pathname.getName().replace(".log", "")) != null;
            }
        });
    }

    private static Date parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        try {
            // With lenient parsing off, out-of-range fields such as month 13 fail and return null
            // instead of rolling over.
            format.setLenient(false);
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Orders files oldest first by their parsed names; a name that fails to parse compares equal
     * to every other file.
     */
    private static List<File> sortFiles(File[] files) {
        if (files == null) {
            return null;
        }
        List<File> arrayList = new ArrayList<>(Arrays.asList(files));
        Collections.sort(arrayList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                Date lhsDate = parseDate(lhs.getName().replace(".log", ""));
                Date rhsDate = parseDate(rhs.getName().replace(".log", ""));
                int result = 0;
                if (lhsDate != null && rhsDate != null) {
                    if (lhsDate.before(rhsDate)) {
                        result = -1;
                    } else if (lhsDate.after(rhsDate)) {
                        result = 1;
                    }
                }
                return result;
            }
        });
        return arrayList;
    }

    /**
     * Trims old files, then reuses the newest file while it is under 1 MB, or else starts a new
     * one. logFiles must be non-null, which both callers check.
     */
    private static File getLogFile() {
        removeOldLogFile();
        if (logFiles.size() == 0) {
            return createNewLogFile();
        }
        File lastFile = logFiles.get(logFiles.size() - 1);
        if (lastFile.length() < LOG_FILE_MAX_SIZE) {
            return lastFile;
        }
        return createNewLogFile();
    }

    private static void removeOldLogFile() {
        // Recursively deletes the oldest entry until five remain. If a delete fails, it stops and
        // that entry stays in the list.
        if (logFiles.size() > LOG_FILES_MAX_NUM) {
            if (logFiles.get(0).delete()) {
                logFiles.remove(0);
                removeOldLogFile();
            }
        }
    }

    /**
     * The name is a millisecond timestamp in the default locale. The file itself only appears on
     * the first append, when FileOutputStream creates it.
     */
    private static File createNewLogFile() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());

        File file = new File(new File(logCachePath), format.format(date) + ".log");
        logFiles.add(file);
        return file;
    }


    /**
     * Starts one new thread per message; saveLogFile's lock keeps each append whole.
     */
    private static void writeStringToFile(final String log, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveLogFile(log, file);
            }
        }).start();
    }

    /**
     * Synchronized on the class, so all appends run one at a time. It opens the file in append
     * mode, copies the bytes in 1 KB chunks, and prints and drops any I/O error.
     */
    private static synchronized void saveLogFile(String log, File file) {
        FileOutputStream fos = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(log.getBytes());
            fos = new FileOutputStream(file, true);
            int len;
            byte[] buWr = new byte[1024];
            while ((len = bis.read(buWr)) != -1) {
                fos.write(buWr, 0, len);
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
