// Stand-in replacement for OkGo's request base class (com.lzy.okgo.request.base), written here over
// OkHttp: collects params and headers, runs the call on OkHttp's threads (enqueue) and reports to
// the callback on the main thread. As in OkGo: HTTP 404 or 5xx, a failed connection or a bad URL
// give onError (code -1 and a null body when no response came back); any other status gives
// onSuccess with the body (so a 302 without Location reaches onSuccess with code 302); a call
// cancelled through OkGo.cancelAll() reports nothing.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();

    protected Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request.Builder build();

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        params.put(key, String.valueOf(value));
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return (R) this;
    }

    public void execute(final StringCallback callback) {
        final int cancels = OkGo.getInstance().cancels();
        Call call;
        try {
            okhttp3.Request.Builder builder = build();
            for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
            call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        } catch (Exception e) {
            deliver(null, cancels, callback, new Response<String>(null, -1, e), false);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, cancels, callback, new Response<String>(null, -1, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                int code = raw.code();
                try {
                    if (code == 404 || code >= 500) {
                        deliver(call, cancels, callback, new Response<String>(null, code,
                                new IOException("HTTP " + code + " " + raw.message())), false);
                    } else {
                        deliver(call, cancels, callback, new Response<>(raw.body().string(), code, null), true);
                    }
                } catch (IOException e) {
                    deliver(call, cancels, callback, new Response<String>(null, code, e), false);
                } finally {
                    raw.close();
                }
            }
        });
    }

    /** Reports on the main thread, unless cancelAll() came before then (a cancelled call reports nothing). */
    private static void deliver(final Call call, final int cancels, final StringCallback callback,
                                final Response<String> response, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call != null && (call.isCanceled() || OkGo.getInstance().cancels() != cancels)) {
                    return;
                }
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
