// Stand-in replacement for OkGo (com.lzy.okgo), written here over OkHttp: the entry point
// (get/post request builders, cancelAll) with the members this app calls. Requests run on
// OkHttp's own threads; callbacks come back on the main thread.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient okHttpClient = new OkHttpClient();
    /** How often cancelAll() was called: a reply not yet reported when it is called counts as cancelled too. */
    private volatile int cancels;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Cancels every request in flight; a cancelled request reports nothing, as in OkGo. */
    public void cancelAll() {
        cancels++;
        okHttpClient.dispatcher().cancelAll();
    }

    public int cancels() {
        return cancels;
    }
}
