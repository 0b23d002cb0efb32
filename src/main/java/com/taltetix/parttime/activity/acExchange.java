/*
 * Lists goods that can be exchanged for points. onCreate binds exchange_adapter and calls
 * exchangeArray, which posts a signed request and passes the reply to exchangeArrayJson to refill
 * the list. Tapping a row calls exchangeDetails with that item's id, and exchangeDetailsJson opens
 * a changeDetailsDialog with the parsed details. Both requests share one loadDialog, which is
 * shown before each post and dismissed either on error or at the start of the parsing method.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.exchange_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.changeDetailsDialog;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;

//积分兑换：由福利页按 act_name 打开
public class acExchange extends Activity implements View.OnClickListener {

    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;
    /**
     * Holds the goods list; the position from a click indexes it directly through getItem.
     */
    private exchange_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        statusUtils.setStatus(this, true);
        statusUtils.setTitle(this, "积分兑换");
        findViewById(R.id.exit).setOnClickListener(this);

        loadView = new loadDialog(this, 0);

        adapter = new exchange_adapter(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The request uses the row's own id field as sid, not its list position.
                exchangeDetails(adapter.getItem(position).id);
            }
        });

        exchangeArray();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit) {
            finish();
        }
    }

    //兑换商品列表
    private void exchangeArray() {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // The ticket is computed over "exchangeArray", token, code, sign and the user value, in
        // that order; code and sign are new on each call.
        String ticket = funClass.取MD5("exchangeArray" + token + code + sign + fun.getUser(this));
        loadView.show(null, true);
        OkGo.<String>post(application.apiUrl + "listapi.php")
                .params("id", "exchangeArray")
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Every successful body goes straight to parsing, and the status code is
                        // not checked here.
                        exchangeArrayJson(response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        application.MToast(acExchange.this, "加载失败，请检查网络连接(" + response.code() + ")");
                    }
                });
    }

    /**
     * Dismisses the dialog first, so each exit below hides it. A parse exception and a null model
     * give the same retry toast, and msg false shows the server's text.
     */
    private void exchangeArrayJson(String json) {
        loadView.dismiss();
        Entity.exchangeArray model;
        try {
            model = gson.fromJson(json, Entity.exchangeArray.class);
        } catch (Exception e) {
            application.MToast(this, "加载失败，请重试一次");
            return;
        }
        if (model == null) {
            application.MToast(this, "加载失败，请重试一次");
            return;
        }
        if (!model.msg) {
            application.MToast(this, model.content);
            return;
        }
        // Clearing before adding makes a reload replace the list instead of appending to it.
        adapter.clearData();
        for (Entity.exchangeArrayData item : model.data) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    //商品详情，在兑换窗口中显示
    private void exchangeDetails(int sid) {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // sid sits between the request id and the token, written in decimal; for example, sid 15
        // contributes "exchangeDetails15" ahead of the token.
        String ticket = funClass.取MD5("exchangeDetails" + sid + token + code + sign + fun.getUser(this));
        loadView.show(null, true);
        OkGo.<String>post(application.apiUrl + "listapi.php")
                .params("id", "exchangeDetails")
                .params("sid", sid)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        exchangeDetailsJson(response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        application.MToast(acExchange.this, "加载失败，请检查网络连接(" + response.code() + ")");
                    }
                });
    }

    /**
     * Makes the same checks as exchangeArrayJson; only a model with msg true reaches the dialog,
     * which receives the whole parsed object.
     */
    private void exchangeDetailsJson(String json) {
        loadView.dismiss();
        Entity.exchangeDetails model;
        try {
            model = gson.fromJson(json, Entity.exchangeDetails.class);
        } catch (Exception e) {
            application.MToast(this, "加载失败，请重试一次");
            return;
        }
        if (model == null) {
            application.MToast(this, "加载失败，请重试一次");
            return;
        }
        if (!model.msg) {
            application.MToast(this, model.content);
            return;
        }
        new changeDetailsDialog(this, model).show();
    }
}
