// Plain stand-in for the QQ open SDK's Tencent (com.tencent.tauth); the QQ app and service are not
// rebuilt. A share starts an activity for result with the action ACTION_SHARE and the share
// Bundle as extras (request code 10103 for QQ, 10104 for Qzone); when nothing handles it the
// listener gets onError. onActivityResultData reports RESULT_OK as onComplete and anything
// else as onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    public static final String ACTION_SHARE = "com.tencent.stub.SHARE";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtras(params);
        intent.putExtra("appid", appId);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-6));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(new JSONObject());
        } else {
            listener.onCancel();
        }
        return true;
    }
}
