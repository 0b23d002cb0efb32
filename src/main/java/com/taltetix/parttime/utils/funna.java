/*
 * Loads the native library refuse; its three native methods return strings, and getUser feeds the
 * exchange ticket.
 */
package com.taltetix.parttime.utils;

import android.content.Context;

public class funna {

    static {
        System.loadLibrary("refuse");
    }

    public native String getUser(Context context);

    public native String getPurt(Context context);

    public native String getShop(Context context);

}
