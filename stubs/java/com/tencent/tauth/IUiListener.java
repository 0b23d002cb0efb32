// Plain stand-in for the QQ open SDK's IUiListener (com.tencent.tauth); the QQ service is not
// rebuilt. Receives the outcome of a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
