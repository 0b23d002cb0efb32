/*
 * Shows the comments received by one order. onCreate reads the order id from the "oid" intent
 * extra, binds an empty check_comm_adapter to the list and calls checkComm. checkComm posts a
 * signed request and passes the reply body to checkCommJson, which parses it with Gson and appends
 * the entries to the adapter. The loading dialog stays up from the request until either the error
 * callback or checkCommJson closes it.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.check_comm_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;

/**
 * 查看评论：订单oid收到的评论
 */
public class acCheckComm extends Activity implements View.OnClickListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;
    private check_comm_adapter adapter;
    /**
     * Order id taken from the launching intent and used in both the request and the ticket; a
     * missing extra leaves it null, which string concatenation writes as "null" inside the ticket.
     */
    private String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_comm);
        statusUtils.setTitle(this, "查看评论");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);

        oid = getIntent().getStringExtra("oid");
        adapter = new check_comm_adapter(this);
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        loadView = new loadDialog(this);
        checkComm();
    }

    //获取评论
    private void checkComm() {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // The ticket is computed over the request id, oid, token, code, sign and
        // fun.getUser(this), joined in exactly this order; code and sign are rebuilt on each call,
        // so each attempt carries a new ticket.
        String ticket = funClass.取MD5("checkComm" + oid + token + code + sign + fun.getUser(this));
        loadView.show("正在加载..", true);
        OkGo.<String>post(application.apiUrl + "listapi.php")
                .params("id", "checkComm")
                .params("oid", oid)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A 302 answer calls checkComm again, so the repeat is signed afresh
                        // instead of being parsed as JSON.
                        if (response.code() == 302) {
                            checkComm();
                        } else {
                            checkCommJson(response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        application.MToast(acCheckComm.this, "获取评论失败，请检查网络连接(" + response.code() + ")");
                    }
                });
    }

    /**
     * Closes the loading dialog first, so each exit below leaves it hidden. A parse exception and
     * a null result (Gson returns null for empty input) get separate messages, and msg false shows
     * the server's content text.
     */
    private void checkCommJson(String string) {
        loadView.dismiss();
        Entity.checkComm model;
        try {
            model = gson.fromJson(string, Entity.checkComm.class);
        } catch (Exception e) {
            application.alert(this, "获取评论失败，请重试一次", true);
            return;
        }
        if (model == null) {
            application.alert(this, "获取评论失败-2，请重试一次", true);
            return;
        }
        if (!model.msg) {
            application.alert(this, model.content, true);
            return;
        }
        // Items are appended without clearing the adapter, and the list is redrawn once after the
        // loop.
        for (Entity.checkCommData item : model.data) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_layout) {
            finish();
        }
    }
}
