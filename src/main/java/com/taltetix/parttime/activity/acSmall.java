/*
 * Manages the secondary accounts kept in the shared list application.small. It shows them in a
 * ListView, lets the user pick one as the current account, and adds new ones by starting
 * acKwaiLogin. Adding is a round trip: acKwaiLogin is started with request code 1, and only a
 * RESULT_OK return triggers a user_info post. A successful response replaces application.small and
 * redraws the list. Apart from that refresh, this screen only reads application.small; selecting
 * an account writes application.small_uid instead.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.select_account_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;
import com.taltetix.parttime.view.selectAccountDialog;

import java.util.Map;

//小号管理
public class acSmall extends Activity implements View.OnClickListener {
    /**
     * Used only to supply fun.getUser, the last part of the user_info ticket.
     */
    private funna fun = new funna();
    private Gson gson = new Gson();
    private select_account_adapter adapter;
    private loadDialog loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        statusUtils.setTitle(this, "小号管理");
        statusUtils.setStatus(this, true);

        findViewById(R.id.exit_layout).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.select).setOnClickListener(this);

        ListView listview = (ListView) findViewById(R.id.listview);
        // The empty view is shown whenever the adapter has no rows, for example when
        // application.small is empty.
        listview.setEmptyView(findViewById(R.id.empty));
        adapter = new select_account_adapter(this);
        listview.setAdapter(adapter);
        loadView = new loadDialog(this);
        // The first fill comes from the cached application.small, with no network request.
        showSmall();
    }

    private void showSmall() {
        // The adapter is cleared before copying, so calling this again after a refresh does not
        // append duplicate rows.
        adapter.clearData();
        adapter.notifyDataSetChanged();
        for (Entity.smallData data : application.small) {
            adapter.add(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                Intent intent = new Intent();
                intent.setClass(this, acKwaiLogin.class);
                // Request code 1 here must match the check in onActivityResult, or a finished
                // login will not refresh the list.
                intent.putExtra("small", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.select:
                new selectAccountDialog(this).setOnSelectlistener(new selectAccountDialog.Selectlistener() {
                    @Override
                    public void block(Entity.smallData data) {
                        // The chosen userid is stored in application.small_uid, and
                        // SavePrivateData persists it so the choice outlives this screen. The
                        // toast names the account by username.
                        application.small_uid = data.userid;
                        application.SavePrivateData(acSmall.this);
                        application.MToast(acSmall.this, "当前互粉号：" + data.username);
                    }
                }).show();
                break;
            case R.id.exit_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match. A cancelled login sends no request and
        // leaves the list as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            userInfo();
        }
    }

    //添加小号后刷新小号列表
    private void userInfo() {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        Map<String, String> params = new ArrayMap<>();
        params.put("id", "user_info");
        params.put("token", token);
        params.put("code", code);
        params.put("sign", sign);
        // The ticket is funClass.取MD5 of "user_info", token, code, sign and fun.getUser joined in
        // that order. The same id, token, code and sign are also sent as separate params, so
        // changing the order or any part changes the ticket.
        params.put("ticket", funClass.取MD5("user_info" + token + code + sign + fun.getUser(this)));
        loadView.show("正在刷新..", true);
        httpUtils.sendPost("myuser.php", params, new httpUtils.execute() {
            @Override
            public void onSuccess(String json) {
                loadView.dismiss();
                Entity.user_info info;
                try {
                    info = gson.fromJson(json, Entity.user_info.class);
                } catch (Exception e) {
                    return;
                }
                if (!info.msg) {
                    application.MToast(acSmall.this, info.content);
                    return;
                }
                // Clearing and then adding replaces the contents of the shared list in place, so
                // other code reading application.small sees the refreshed accounts.
                application.small.clear();
                application.small.addAll(info.small);
                showSmall();
            }

            @Override
            public void onError(int code) {
                loadView.dismiss();
                // The error code from httpUtils is appended in parentheses to the message.
                application.MToast(acSmall.this, "网络不太好，请检查网络连接(" + code + ")");
            }
        });
    }
}
