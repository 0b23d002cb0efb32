/*
 * Lists the free-points rewards enabled in application.mianJson and lets the user claim them.
 * onCreate adds one adapter row for each reward whose amount is above zero, recording its action
 * key in rows at the same index. A row's button dispatches on that key: sign-in claims directly,
 * the invite-gift and follow rows first show a dialog, and the spread row opens acDailiDetails.
 * reward sends a signed claim to myuser.php; on success it adds the returned points to
 * application.money and disables that row.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.mian_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.bindingSpreadDialog;
import com.taltetix.parttime.view.loadDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//免费积分：mianJson 中开启的每项奖励一行
public class acMian extends Activity implements View.OnClickListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;
    private mian_adapter adapter;
    private TextView money;
    /**
     * 每行对应的奖励，与 adapter 的行一一对应
     */
    private List<String> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mian);
        statusUtils.setTitle(this, "免费积分");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);

        money = (TextView) findViewById(R.id.money);
        loadView = new loadDialog(this);
        adapter = new mian_adapter(this);
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);

        Entity.mianJson mian = application.mianJson;
        // Each rows.add comes right before its addData, so rows.get(position) is the key of that
        // row. For example, sign 0 and limited 5 make position 0 bindingSpread, not signIn.
        if (mian.sign > 0) {
            rows.add("signIn");
            adapter.addData(R.mipmap.ic_user_item1, "每日签到", Integer.toString(mian.sign), "签到", "每天签到一次即可领取", true);
        }
        if (mian.limited > 0) {
            rows.add("bindingSpread");
            // spread2_status sets both the button label and the last argument, so a closed invite
            // gift reads 已结束.
            adapter.addData(R.mipmap.ic_user_item5, "受邀礼物", Integer.toString(mian.limited), application.spread2_status ? "领取" : "已结束",
                    "填写邀请你的朋友ID，注册24小时内可领取", application.spread2_status);
        }
        if (mian.spread > 0) {
            rows.add("spread");
            // The amount shown is spread_maxMoney, not spread, and the last argument is true only
            // when application.daili is 1.
            adapter.addData(R.mipmap.ic_share_wx, "邀请好友", Integer.toString(mian.spread_maxMoney), "去邀请",
                    mian.spread_content + "（已邀请" + application.spread_num + "/" + mian.spread_max + "人）", application.daili == 1);
        }
        if (mian.wx > 0) {
            rows.add("wxFollow");
            adapter.addData(R.mipmap.ic_share_timeline, "关注公众号", Integer.toString(mian.wx), "去关注", "微信搜索公众号：" + mian.wx_account, true);
        }

        adapter.setButtonClicklist(new mian_adapter.buttonCallback() {
            @Override
            public void Clicklists(final int position) {
                switch (rows.get(position)) {
                    case "signIn":
                        reward("signIn", "", position);
                        break;
                    case "bindingSpread":
                        new bindingSpreadDialog(acMian.this).setViewClick(new bindingSpreadDialog.ViewClick() {
                            @Override
                            public void success(String uid) {
                                // The uid entered in bindingSpreadDialog becomes spreadid, which
                                // goes into both the params and the ticket.
                                reward("bindingSpread", uid, position);
                            }
                        }).show();
                        break;
                    case "spread":
                        Intent intent = new Intent();
                        intent.setClass(acMian.this, acDailiDetails.class);
                        startActivity(intent);
                        break;
                    case "wxFollow":
                        // wx_account is copied to the clipboard before the dialog opens; only
                        // which == 1 (the confirm button) claims the reward, and any other choice
                        // just closes the dialog.
                        funClass.置剪辑版文本(acMian.this, application.mianJson.wx_account);
                        new alertDialog(acMian.this).setTitle("关注公众号").setText("公众号“" + application.mianJson.wx_account + "”已复制，到微信搜索关注后回来领取积分")
                                .setCanelText("取消").setConfirmText("我已关注").setOnClickListener(new alertDialog.OnClickListener() {
                            @Override
                            public void ClickListener(int which, AlertDialog dialog) {
                                dialog.dismiss();
                                if (which == 1) {
                                    reward("wxFollow", "", position);
                                }
                            }
                        }).show();
                        break;
                }
            }
        });
        showMoney();
    }

    private void showMoney() {
        money.setText("当前积分：" + application.money);
    }

    //领取奖励 需要 [spreadid] token code sign ticket id
    private void reward(final String id, String spreadid, final int position) {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // spreadid sits between id and token in the ticket string; when it is empty, the string is
        // effectively id+token+code+sign+user, and the spreadid param is left out.
        String ticket = funClass.取MD5(id + spreadid + token + code + sign + fun.getUser(this));

        Map<String, String> params = new ArrayMap<>();
        params.put("id", id);
        if (!spreadid.isEmpty()) {
            params.put("spreadid", spreadid);
        }
        params.put("token", token);
        params.put("code", code);
        params.put("sign", sign);
        params.put("ticket", ticket);

        httpUtils.sendPost("myuser.php", params, new httpUtils.execute() {
            @Override
            public void onSuccess(String json) {
                loadView.dismiss();
                Entity.bindingSpread model;
                try {
                    model = gson.fromJson(json, Entity.bindingSpread.class);
                } catch (Exception e) {
                    application.alert(acMian.this, "领取失败，请稍后再试", false);
                    return;
                }
                if (!model.msg) {
                    application.alert(acMian.this, model.content, false);
                    return;
                }
                // A successful invite claim clears the global spread2_status, so the row reads 已结束
                // the next time this screen is built.
                if (id.equals("bindingSpread")) {
                    application.spread2_status = false;
                }
                // The returned model.money is added to the local balance instead of refetching it,
                // and then showMoney redraws it.
                application.money += model.money;
                showMoney();
                // Only the tapped row is disabled, using the position captured by the button
                // callback.
                adapter.setEnabled(position, false);
                adapter.setButtonTitle(position, "已领取");
                application.MToast(acMian.this, model.content);
            }

            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                application.MToast(acMian.this, "请求失败(" + errorNo + ")，请稍后再试");
            }
        });
        // Both callbacks above dismiss this dialog.
        loadView.show("正在提交..", false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_layout) {
            finish();
        }
    }
}
