/*
 * Shows referral statistics and the newest sub-users. onCreate fires two independent signed posts
 * through post(), one with id "getProxyCount" and one with "getProxyUnder", and their answers may
 * arrive in either order. The shared onSuccess picks the entity class from the id and routes the
 * reply either to countJson, which builds one cell per statistic in count_layout, or to underJson,
 * which fills user_spread_adapter.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.user_spread_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;

import java.util.Map;

//推广统计：拉新与奖励的统计，以及最近的下级
public class acDailiCount extends Activity implements View.OnClickListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private user_spread_adapter adapter;
    /**
     * Row that countJson appends cells to; nothing here clears it.
     */
    private LinearLayout count_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daili_count);
        statusUtils.setTitle(this, "推广统计");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);

        count_layout = (LinearLayout) findViewById(R.id.count_layout);
        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new user_spread_adapter(this, listview);
        listview.setAdapter(adapter);

        post("getProxyCount");
        post("getProxyUnder");
    }

    //统计与下级 需要 token code sign ticket id
    private void post(final String id) {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // The ticket covers id, token, code, sign and the user value, in that order, with no extra
        // field; code and sign are new for each of the two calls.
        String ticket = funClass.取MD5(id + token + code + sign + fun.getUser(this));

        Map<String, String> params = new ArrayMap<>();
        params.put("id", id);
        params.put("token", token);
        params.put("code", code);
        params.put("sign", sign);
        params.put("ticket", ticket);

        httpUtils.sendPost("listapi.php", params, new httpUtils.execute() {
            @Override
            public void onSuccess(String json) {
                // The try also wraps countJson and underJson. A null model from an empty body
                // throws on model.msg, so it ends in the same toast as malformed JSON.
                try {
                    if (id.equals("getProxyCount")) {
                        countJson(gson.fromJson(json, Entity.proxyCount.class));
                    } else {
                        underJson(gson.fromJson(json, Entity.proxyUnder.class));
                    }
                } catch (Exception e) {
                    application.MToast(acDailiCount.this, "获取服务器数据失败，请稍后再试");
                }
            }

            @Override
            public void onError(int errorNo) {
                application.MToast(acDailiCount.this, "载入数据失败，请检查网络连接(" + errorNo + ")");
            }
        });
    }

    private void countJson(Entity.proxyCount model) {
        if (!model.msg) {
            application.MToast(this, model.content);
            return;
        }
        for (Entity.proxyCountData item : model.data) {
            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            text.setText(funClass.toHtml(this, "<big><font color=#333333>" + item.money + "</font></big><br><font color=#999999>" + item.title + "</font>"));
            // Width 0 with weight 1 splits the row evenly among the cells, so three statistics
            // each take a third. Each cell shows the money value in large dark text above the
            // title in grey.
            count_layout.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void underJson(Entity.proxyUnder model) {
        if (!model.msg) {
            application.MToast(this, model.content);
            return;
        }
        // An empty list only adds a hint; the loop below then does nothing.
        if (model.data.isEmpty()) {
            application.MToast(this, "还没有下级，快去邀请好友吧");
        }
        for (Entity.proxyUnderData item : model.data) {
            // Each row gets the avatar value, "name (ID:id)", and the registration time followed
            // by the total sponsored amount.
            adapter.addData(item.userport, item.username + " (ID:" + item.userid + ")", item.zc_time + "   累计赞助" + item.money + "元");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_layout) {
            finish();
        }
    }
}
