// Plain stand-in for OpenInstall (com.fm.openinstall); the OpenInstall service is not rebuilt.
// getInstall reports, on the main thread, an AppData with no install data ("").
package com.fm.openinstall;

import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    public static void getInstall(final AppInstallAdapter listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstall(new AppData());
            }
        });
    }
}
