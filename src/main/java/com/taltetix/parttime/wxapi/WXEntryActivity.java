/*
 * Receives WeChat SDK results and forwards them inside the app as a broadcast. onCreate shows a
 * portrait screen, ensures the shared SDK object in application exists, and hands it the launching
 * intent with this activity as handler. onResp then maps the response's error code to a "type"
 * extra, broadcasts it, and calls finish in every branch.
 */
package com.taltetix.parttime.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.taltetix.parttime.R;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.systemUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxapi);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // WeChat may start this activity before the launcher has created the SDK object.
        if (application.wxapi == null) {
            systemUtils.initWxapi(this);
        }
        // The SDK reads the launching intent and reports back through onReq or onResp of this
        // handler.
        application.wxapi.handleIntent(getIntent(), this);
    }

    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("wxapi","onResp");
        Intent intent = new Intent("com.taltetix.WEIXIN_RECEIVER");        //智能判断是登录还是分享
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        // Receivers read "type": 99 for denied, cancelled or failed, 0 for login with "wx_code",
        // 1 for share.
        switch (baseResp.errCode)
        {
            // A denied authorization is reported the same way as a user cancel.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                intent.putExtra("type", 99);
                sendBroadcast(intent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                intent.putExtra("type", 99);
                sendBroadcast(intent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Login results arrive as SendAuth.Resp; any other successful response is checked
                // as a share by its transaction tag.
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    // Only a login started with state "wechat_login" is broadcast; another state
                    // closes silently.
                    if (resp.state.equals("wechat_login")) {        //微信登录
                        intent.putExtra("wx_code", resp.code);
                        intent.putExtra("type", 0);
                        sendBroadcast(intent);
                    }
                } else
                {
                    if (baseResp.transaction.equals("wechat_share")) {        //微信分享
                        intent.putExtra("type", 1);
                        sendBroadcast(intent);
                    }
                }
                // Reached whether or not a broadcast was sent, so unmatched tags end without
                // notice.
                finish();
                break;
            // Other error codes (send failed, unsupported, ...) are reported like a cancel.
            default:
                intent.putExtra("type", 99);
                sendBroadcast(intent);
                finish();
                break;

        }
    }
}
