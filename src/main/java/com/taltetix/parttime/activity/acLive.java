/*
 * Loads the list of live rooms once, on creation, into a ListView. onCreate resets
 * application.liveDot to "0", shows the loading dialog and calls liveArr. liveArr sends a signed
 * POST to listapi.php and refills user_live_adapter from the parsed data.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.user_live_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;

import java.util.Map;

/**
 * 直播间
 */
public class acLive extends Activity implements View.OnClickListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;
    private user_live_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        statusUtils.setTitle(this, "直播间");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);

        // Reset before the request, so the shared liveDot is "0" as soon as this screen opens,
        // whether or not the list loads.
        application.liveDot = "0";
        adapter = new user_live_adapter(this);
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        loadView = new loadDialog(this);
        loadView.show("正在加载..", true);
        liveArr();
    }

    //获取直播间列表
    private void liveArr() {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // ticket covers liveArr, token, code, sign and fun.getUser(this), in that order.
        String ticket = funClass.取MD5("liveArr" + token + code + sign + fun.getUser(this));

        Map<String, String> params = new ArrayMap<>();
        params.put("id", "liveArr");
        params.put("token", token);
        params.put("code", code);
        params.put("sign", sign);
        params.put("ticket", ticket);

        httpUtils.sendPost("listapi.php", params, new httpUtils.execute() {
            @Override
            public void onSuccess(String msg) {
                loadView.dismiss();
                Entity.liveArr live;
                try {
                    live = gson.fromJson(msg, Entity.liveArr.class);
                } catch (Exception e) {
                    // A response that cannot be parsed is dropped without a message; the dialog is
                    // already dismissed and the list stays as it was.
                    return;
                }
                if (!live.msg) {
                    application.MToast(acLive.this, live.content);
                    return;
                }
                // Cleared first so that a repeated load replaces the rows rather than appending to
                // them.
                adapter.clearData();
                for (Entity.liveArrlist item : live.data) {
                    adapter.addData(item);
                }
            }

            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                application.MToast(acLive.this, "请求失败(" + errorNo + ")，请稍后再试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_layout) {
            finish();
        }
    }
}
