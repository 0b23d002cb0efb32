// Stand-in replacement for OkGo's HttpParams (com.lzy.okgo.model), written here: ordered request
// parameters (a GET's query, a POST's form). A put replaces an earlier value of the same key;
// a null key or value is skipped, as in OkGo.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(HttpParams params) {
        urlParamsMap.putAll(params.urlParamsMap);
    }
}
