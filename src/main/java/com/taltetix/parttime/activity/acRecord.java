/*
 * Pages through the user's points income and spending records into a footerListView, 30 at a time.
 * onCreate shows the dialog and loads the first page with end 0. When footerListView asks for
 * more, it calls loadData, which adds 30 to end and requests the next page. getMoneyRecordJson
 * appends each page to money_record_adapter, so end is always the offset of the latest page
 * requested.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.money_record_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.footerListView;
import com.taltetix.parttime.view.loadDialog;

import java.util.Map;

//消耗记录：积分的收入与支出，每页30条
public class acRecord extends Activity implements View.OnClickListener, footerListView.EndlessListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;
    private footerListView listview;
    private money_record_adapter adapter;
    /**
     * Offset sent as the end param and included in the ticket: 0, 30 and 60 for the first three
     * pages; it only ever increases.
     */
    private int end = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        statusUtils.setTitle(this, "消耗记录");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);

        loadView = new loadDialog(this);
        listview = (footerListView) findViewById(R.id.listview);
        adapter = new money_record_adapter(this);
        listview.setLoadingView(R.layout.layout_list_footer);
        listview.setAdapter(adapter);
        listview.setListener(this);
        loadView.show(null, true);
        getMoneyRecord();
    }

    //获取积分记录 需要 end token code sign ticket id
    private void getMoneyRecord() {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // end sits between the action name and token in the ticket string, so for the second page
        // the string begins getMoneyRecord30.
        String ticket = funClass.取MD5("getMoneyRecord" + end + token + code + sign + fun.getUser(this));

        Map<String, String> params = new ArrayMap<>();
        params.put("id", "getMoneyRecord");
        params.put("end", Integer.toString(end));
        params.put("token", token);
        params.put("code", code);
        params.put("sign", sign);
        params.put("ticket", ticket);

        httpUtils.sendPost("listapi.php", params, new httpUtils.execute() {
            @Override
            public void onSuccess(String msg) {
                // The footer's loading state is updated only on success, before parsing.
                listview.updateLoadingStatus();
                getMoneyRecordJson(msg);
            }

            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                application.alert(acRecord.this, "载入数据失败，请检查网络连接(" + errorNo + ")", false);
            }
        });
    }

    private void getMoneyRecordJson(String json) {
        loadView.dismiss();
        Entity.moneyRecord model;
        try {
            model = gson.fromJson(json, Entity.moneyRecord.class);
        } catch (Exception e) {
            application.alert(acRecord.this, "获取服务器数据失败，请稍后再试", false);
            return;
        }
        if (!model.msg) {
            application.alert(acRecord.this, model.content, false);
            return;
        }
        // Items are appended and never replaced, so pages build up in the order they were
        // requested.
        for (Entity.moneyRecord.RecordItem item : model.data) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
        // Checked after appending, so the toast shows only while the adapter is still empty; an
        // empty later page leaves the earlier rows in place.
        if (adapter.getCount() == 0) {
            application.MToast(this, "暂无积分记录");
        }
    }

    @Override
    public void loadData() {
        // After the first page, the first loadData sends 30 and the next sends 60.
        end = end + 30;
        getMoneyRecord();
    }

    @Override
    public void onScrollCall() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_layout) {
            finish();
        }
    }
}
