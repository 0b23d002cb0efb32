// Plain stand-in for the Tencent captcha SDK's TCaptchaDialog (com.tencent.captchasdk); the captcha
// service is not rebuilt. A Dialog with one button: a tap dismisses it and reports
// {"ret":0,"ticket":<random>,"randstr":<random>} to the listener.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class TCaptchaDialog extends Dialog {
    public TCaptchaDialog(Context context, String appId, final TCaptchaVerifyListener listener, String jsonString) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText("人机验证");
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        Button button = new Button(context);
        button.setText("点击完成验证");
        layout.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", 0);
                    result.put("ticket", UUID.randomUUID().toString().replace("-", ""));
                    result.put("randstr", UUID.randomUUID().toString().replace("-", "").substring(0, 8));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onVerifyCallback(result);
            }
        });
        setContentView(layout);
    }
}
