// Stand-in replacement for OkGo's HttpUtils (com.lzy.okgo.utils), written here: the one member
// this app calls, runOnUiThread.
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;

public class HttpUtils {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
