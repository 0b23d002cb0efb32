/*
 * Lists the user's community orders page by page in a footerListView. onCreate shows the loading
 * dialog and requests the first page. Each loadData callback from the list raises end by 30 and
 * requests again. getOrderRecordJson appends rows to order_adapter without clearing, so the list
 * grows one page at a time, and end is the only paging state.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.order_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.footerListView;
import com.taltetix.parttime.view.loadDialog;

//我的社区订单
public class acSqCommOrder extends Activity implements View.OnClickListener, footerListView.EndlessListener {

    private footerListView listview;
    private order_adapter adapter;
    private loadDialog loadView;
    private funna fun = new funna();
    private Gson gson = new Gson();

    /**
     * The offset sent as "end" starts at 0, so successive requests ask for 0, 30, 60 and so on.
     */
    private int end = 0;//下一页的起始位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sq_comm_order);
        statusUtils.setStatus(this, true);
        statusUtils.setTitle(this, "我的订单");
        findViewById(R.id.exit).setOnClickListener(this);

        listview = (footerListView) findViewById(R.id.listview);
        adapter = new order_adapter(this, listview);
        listview.setLoadingView(R.layout.layout_list_footer);
        listview.setAdapter(adapter);
        listview.setListener(this);

        loadView = new loadDialog(this, 0.3f);
        loadView.show(null, true);
        getOrderRecord();
    }

    /**
     * 获取订单记录 需要的参数 end token code sign ticket id
     */
    private void getOrderRecord() {
        String id = "sqOrderRecord";
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // end is part of the ticket, so every page request is signed with its own offset.
        String ticket = funClass.取MD5(id + end + token + code + sign + fun.getUser(this));

        OkGo.<String>post(application.apiUrl + "order/sq_order.php")
                .params("id", id)
                .params("end", end)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // updateLoadingStatus is called on both the success and the error path,
                        // before anything else, so the footer is updated however the request ends.
                        listview.updateLoadingStatus();
                        getOrderRecordJson(response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        listview.updateLoadingStatus();
                        application.alert(acSqCommOrder.this, "载入订单失败，请检查网络连接(" + response.code() + ")", true);
                    }
                });
    }

    private void getOrderRecordJson(String json) {
        loadView.dismiss();
        Entity.sqOrderRecord record;
        try {
            record = gson.fromJson(json, Entity.sqOrderRecord.class);
        } catch (Exception e) {
            // The raw response text is appended after a newline, so the alert shows what failed to
            // parse.
            application.alert(this, "获取订单失败，请稍后再试\n" + json, true);
            return;
        }
        if (record == null) {
            application.alert(this, "获取订单失败-2，请稍后再试\n" + json, true);
            return;
        }
        if (!record.msg) {
            application.alert(this, record.content, true);
            return;
        }
        // Rows are appended, never replaced. A page with no records adds nothing and leaves
        // earlier pages in place.
        for (int i = 0; i < record.data.size(); i++) {
            adapter.add(record.data.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        // end is raised before the request is sent; for example, the second page is requested with
        // end 30.
        end += 30;
        getOrderRecord();
    }

    @Override
    public void onScrollCall() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                finish();
                break;
        }
    }
}
