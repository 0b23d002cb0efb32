// Stand-in replacement for OkGo's StringCallback (com.lzy.okgo.callback), written here over OkHttp:
// onSuccess gets the body as a String, onError a Response with the failure; both on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {
    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }
}
