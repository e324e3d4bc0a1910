// Stand-in for the QQ Open SDK (not served by any registry here): its log, handed on to logcat.
package com.tencent.open.log;

import android.util.Log;

public class SLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
