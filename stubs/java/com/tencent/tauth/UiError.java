// Plain stand-in for the QQ open SDK's UiError (com.tencent.tauth); the QQ service is not rebuilt.
package com.tencent.tauth;

public class UiError {
    public int errorCode;

    public UiError(int errorCode) {
        this.errorCode = errorCode;
    }
}
