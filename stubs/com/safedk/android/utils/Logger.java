// Stand-in for SafeDK (an ad-SDK monitor that is not served here): its log line goes to Logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
