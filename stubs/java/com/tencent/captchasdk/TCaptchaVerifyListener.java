// Plain stand-in for the Tencent captcha SDK's TCaptchaVerifyListener (com.tencent.captchasdk);
// the captcha service is not rebuilt. Receives {"ret":..,"ticket":..,"randstr":..}.
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject jsonObject);
}
