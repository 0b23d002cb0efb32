/*
 * Shows the user's VIP level, the experience needed for the next level and the privileges of each
 * level. onCreate works out the level by comparing application.svip_exp with the thresholds in
 * application.userExp, which are expected in rising order. It then builds one clickable tab per
 * entry of application.svipPrivileArrs and fills a five-row adapter with privilege titles.
 * selectLv recolours the tabs and writes the chosen level's privileges into the rows through
 * setPrivile. getSvipPrivile then asks the server for the user's own privileges and overwrites
 * those rows with them.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.svip_te_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;

import java.util.Map;

//VIP：当前等级与经验，各等级的特权
public class acSvip extends Activity implements View.OnClickListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private svip_te_adapter adapter;
    private LinearLayout lv_layout;
    /**
     * Level index found by the threshold loop. It stays 0 when svip_exp is below every threshold
     * or userExp is empty, and it is also used as the index into svipPrivileArrs.
     */
    private int user_vip = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_svip);
        statusUtils.setTitle(this, "VIP特权");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);

        TextView vip_exp = (TextView) findViewById(R.id.vip_exp);
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        lv_layout = (LinearLayout) findViewById(R.id.lv_layout);

        // 与用户中心相同：从最高门槛往下找第一个不高于当前经验的等级
        for (int i = application.userExp.size(); i > 0; i--) {
            if (application.svip_exp < application.userExp.get(i - 1)) {
                continue;
            }
            // Example: with thresholds 0, 100, 300 and 150 experience, the loop skips i = 3
            // because 150 < 300 and stops at i = 2, giving level 1. The next threshold is 300, so
            // the text reads 150/300 with 150 to go, and the bar gets max 200 and progress 50.
            user_vip = i - 1;
            // Matching the last threshold means there is no next level, so the bar is shown full
            // as 1 of 1.
            if (i == application.userExp.size()) {
                vip_exp.setText(application.svip_exp + "/--   您已升到顶级，享受最高特权");
                progress.setMax(1);
                progress.setProgress(1);
            } else {
                int next = application.userExp.get(i);
                vip_exp.setText(application.svip_exp + "/" + next + "   [ 还需要" + (next - application.svip_exp) + "点经验升级 ]");
                // The bar measures progress within the current band, not from zero. Its max is the
                // band width and its progress is the experience above the band's floor.
                progress.setMax(next - application.userExp.get(i - 1));
                progress.setProgress(application.svip_exp - application.userExp.get(i - 1));
            }
            break;
        }
        ((TextView) findViewById(R.id.lv)).setText("VIP" + user_vip + (user_vip == 0 ? "（做任务、赞助平台可获得经验）" : ""));
        ((ImageView) findViewById(R.id.vip_logo)).setImageResource(user_vip == 0 ? R.mipmap.ic_user_vip : R.mipmap.ic_user_vip_press);

        // Rows are added in a fixed order and setPrivile addresses them by position 0 to 4, so the
        // two must stay in step.
        adapter = new svip_te_adapter(this);
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        adapter.addData(R.mipmap.ic_user_vip_press, "VIP专区", null);
        adapter.addData(R.mipmap.ic_user_item3, "任务刷新", null);
        adapter.addData(R.mipmap.ic_navigat_auction, "置顶返利", null);
        adapter.addData(R.mipmap.ic_money_logo, "积分加成", null);
        adapter.addData(R.mipmap.ic_user_item6, "轮播推荐", null);

        for (int i = 0; i < application.svipPrivileArrs.size(); i++) {
            TextView lv = new TextView(this);
            lv.setText("VIP" + application.svipPrivileArrs.get(i).lv);
            lv.setPadding(funClass.dp转px(this, 14), funClass.dp转px(this, 10), funClass.dp转px(this, 14), funClass.dp转px(this, 10));
            // The tag holds the svipPrivileArrs index, so onClick can pass it straight to selectLv
            // and tab order matches list order.
            lv.setTag(i);
            lv.setOnClickListener(this);
            lv_layout.addView(lv);
        }
        selectLv(user_vip);
        getSvipPrivile();
    }

    //显示某一等级的特权
    private void selectLv(int index) {
        for (int i = 0; i < lv_layout.getChildCount(); i++) {
            ((TextView) lv_layout.getChildAt(i)).setTextColor(i == index ? Color.parseColor("#039BE5") : Color.parseColor("#999999"));
        }
        Entity.SvipPrivileArrlist item = application.svipPrivileArrs.get(index);
        setPrivile(item.vip_area, item.refresh, item.top_rebate, item.money_addition, item.lb_time);
    }

    /**
     * Each subtitle wraps its value in font colour markup. A vip_area of "0" selects the
     * not-opened wording, and any other value reads as enabled.
     */
    private void setPrivile(String vip_area, String refresh, String top_rebate, String money_addition, String lb_time) {
        adapter.setSubTitle(0, vip_area.equals("0") ? "未开通VIP专属任务" : "可发布<font color=#039BE5>VIP专属任务</font>");
        adapter.setSubTitle(1, "订单每<font color=#039BE5>" + refresh + "</font>分钟可刷新一次");
        adapter.setSubTitle(2, "置顶返还<font color=#039BE5>" + top_rebate + "%</font>积分");
        adapter.setSubTitle(3, "做任务额外获得<font color=#039BE5>" + money_addition + "%</font>积分");
        adapter.setSubTitle(4, "作品每天轮播推荐<font color=#039BE5>" + lb_time + "</font>小时");
    }

    //获取自己的VIP特权 需要 token code sign ticket id
    private void getSvipPrivile() {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // The ticket is the MD5 of the request id, token, timestamp, random 32-character sign and
        // the user value, joined in that order. The same fields are sent in the params below.
        String ticket = funClass.取MD5("SvipPrivile" + token + code + sign + fun.getUser(this));

        Map<String, String> params = new ArrayMap<>();
        params.put("id", "SvipPrivile");
        params.put("token", token);
        params.put("code", code);
        params.put("sign", sign);
        params.put("ticket", ticket);

        httpUtils.sendPost("myuser.php", params, new httpUtils.execute() {
            @Override
            public void onSuccess(String json) {
                Entity.SvipPrivile model;
                try {
                    model = gson.fromJson(json, Entity.SvipPrivile.class);
                } catch (Exception e) {
                    // A response that cannot be parsed is dropped without a message, so the rows
                    // keep the values from the level table.
                    return;
                }
                if (!model.msg) {
                    application.MToast(acSvip.this, model.content);
                    return;
                }
                // Re-highlights the user's own level tab, then overwrites the rows with the
                // server's values, so the rows show the account's privileges rather than the table
                // entry for that level.
                selectLv(user_vip);
                setPrivile(model.vip_area, model.refresh, model.top_rebate, model.money_addition, model.lb_time);
            }

            @Override
            public void onError(int code) {
                application.MToast(acSvip.this, "获取VIP特权失败(" + code + ")");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_layout) {
            finish();
        } else {
            // Any other registered view is a level tab, and its Integer tag is its svipPrivileArrs
            // index.
            selectLv((Integer) v.getTag());
        }
    }
}
