/*
 * Writes error-level logcat entries prefixed with the calling code's file name, line number and
 * method. The public e method drops calls with an empty tag or message and splits long text into
 * pieces of at most SEGMENT_MAX_SIZE characters. It hands each piece to formatLog, which reads the
 * caller's frame from the current thread's stack trace and picks the Log method by priority.
 */
package com.wt.weiutils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 介绍：logcat — 自定义格式打印工具
 */
public class HHLog {

    /**
     * 单次logcat最大长度
     */
    private final static int SEGMENT_MAX_SIZE = 3072;

    private final static int VERBOSE = 1;
    private final static int DEBUG = 2;
    private final static int INFO = 3;
    private final static int WARN = 4;
    private final static int ERROR = 5;

    /**
     * stackTrace索引值
     */
    private final static int STACK_TRACE_ELEMENT_INDEX = 4;


    private static void formatLog(int priority, String tag, Object message) {
        StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
        // Index 4 skips the frames of the stack-trace call itself, formatLog and e, reaching the
        // code that called e, so formatLog must be called directly from a public method for the
        // location to be right.
        String fileName = stackTraceElement[STACK_TRACE_ELEMENT_INDEX].getFileName();
        String methodName = stackTraceElement[STACK_TRACE_ELEMENT_INDEX].getMethodName();
        int lineNumber = stackTraceElement[STACK_TRACE_ELEMENT_INDEX].getLineNumber();
        StringBuilder logInfoStringBuilder = new StringBuilder();
        logInfoStringBuilder.append("[ (").append(fileName).append(":")
                .append(lineNumber).append(")#").append(methodName).append(" ]");
        logInfoStringBuilder.append("---> ").append(message.toString());
        // A priority outside the five constants falls to the default case and logs nothing.
        switch (priority) {
            case VERBOSE:
                Log.v(tag, logInfoStringBuilder.toString());
                break;
            case DEBUG:
                Log.d(tag, logInfoStringBuilder.toString());
                break;
            case INFO:
                Log.i(tag, logInfoStringBuilder.toString());
                break;
            case WARN:
                Log.w(tag, logInfoStringBuilder.toString());
                break;
            case ERROR:
                Log.e(tag, logInfoStringBuilder.toString());
                break;
            default:
                break;
        }
    }


    public static void e(String tag, Object message) {
        boolean tagIsEmpty = TextUtils.isEmpty(tag);
        // A null message, or one whose text is empty, returns without logging, as does a null or
        // empty tag.
        boolean messageIsEmpty = null == message || message.toString().length() == 0;
        if (tagIsEmpty || messageIsEmpty) {
            return;
        }
        String s = message.toString();
        if (s.length() <= SEGMENT_MAX_SIZE) {
            formatLog(ERROR, tag, s);
        } else {
            // A 7000-character message is logged as three entries of 3072, 3072 and 856
            // characters, each with the same caller prefix.
            while (s.length() > SEGMENT_MAX_SIZE) {
                String logContent = s.substring(0, SEGMENT_MAX_SIZE);
                s = s.substring(SEGMENT_MAX_SIZE);
                formatLog(ERROR, tag, logContent);
            }
            formatLog(ERROR, tag, s);
        }
    }

    public static void e(String tag, Object message, Throwable throwable) {
    }
}
