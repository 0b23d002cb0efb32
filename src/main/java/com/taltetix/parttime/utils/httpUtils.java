/*
 * Wraps OkGo string requests behind one callback interface, execute, which receives either the
 * response body or the HTTP status code. The four-argument sendGet signs its request: it adds a
 * timestamp, a 256-character nonce and the token when one is set, joins the sorted pairs with
 * getMessage, appends the caller's key and sends the MD5 of that text as ticket. The
 * three-argument sendGet uses the URL exactly as given and adds no signature. sendPost puts
 * application.apiUrl in front of the path and sends the map unchanged.
 */
package com.taltetix.parttime.utils;

import android.support.annotation.Nullable;
import android.util.ArrayMap;

import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class httpUtils {

    private final static String TAG = "httpUtils";

    private funna fun = new funna();

    public static void sendGet(String url, Map<String, String> paramsMap, String key, final execute execute) {

        String timestamp = Long.toString(funClass.取现行时间戳());
        String nonce = funClass.取随机字符串(false, 256);

        // These entries are written into the caller's map, which therefore must be mutable and is
        // changed after the call.
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("sign", nonce);
        if (!application.token.isEmpty()) {
            paramsMap.put("token", application.token);
        }
        // ticket is added after the hash is computed, so it is not part of the signed text. For
        // example, {a=1} with empty token gives a=1&sign=<nonce>&timestamp=<time> followed by key.
        paramsMap.put("ticket", funClass.取MD5(getMessage(paramsMap) + key));

        HttpParams params = new HttpParams();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        // The path is relative to application.apiUrl.
        OkGo.<String>get(application.apiUrl + url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (execute != null) {
                            execute.onSuccess(response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (execute != null) {
                            execute.onError(response.code());
                        }
                    }
                });
    }

    /**
     * The url must be complete, since no prefix is added; a null map sends no parameters.
     */
    public static void sendGet(String url, @Nullable Map<String, String> paramsMap, final execute execute) {
        HttpParams params = new HttpParams();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        OkGo.<String>get(url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (execute != null) {
                            execute.onSuccess(response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (execute != null) {
                            execute.onError(response.code());
                        }
                    }
                });
    }

    /**
     * A null map is replaced by an empty one, so the loop just runs zero times. No signing happens
     * here, so callers such as changeDetailsDialog.sendExchange add their own fields.
     */
    public static void sendPost(String url, @Nullable Map<String, String> paramsMap, final execute execute) {
        HttpParams params = new HttpParams();
        if (paramsMap == null) {
            paramsMap = new ArrayMap<>();
        }
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        OkGo.<String>post(application.apiUrl + url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (execute != null) {
                            execute.onSuccess(response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (execute != null) {
                            execute.onError(response.code());
                        }
                    }
                });
    }

    /**
     * The last pair is appended after the loop so the result has no trailing &. Keys are ordered
     * by String.compareTo, so uppercase letters come before lowercase.
     */
    private static String getMessage(Map<String, String> mapdata) {
        // 获取所有参数键key值
        List<String> keys = new ArrayList<String>(mapdata.keySet());

        // 按照key字典正序排序
        Collections.sort(keys);
        StringBuilder message = new StringBuilder();
        // 遍历keys，获取对应的param_k=param_v
        for (int i = 0; i < keys.size() - 1; ++i) {
            String k = keys.get(i);
            String v = mapdata.get(k);
            message.append(buildKeyValue(k, v));
            message.append("&");
        }
        String k = keys.get(keys.size() - 1);
        String v = mapdata.get(k);
        message.append(buildKeyValue(k, v));

        return message.toString();
    }

    private static String buildKeyValue(String k, String v) {
        return k + "=" + v;
    }

    public interface execute {//回调
        /**
         * onSuccess receives the body as a String; onError receives the status from OkGo's
         * response.code().
         */
        void onSuccess(String json);

        void onError(int code);
    }

}
