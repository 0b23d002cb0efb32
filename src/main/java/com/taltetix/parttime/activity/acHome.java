/*
 * Loads remote configuration and session state at startup, then hosts four tab fragments. Each
 * step runs only after the previous one succeeds: getConf, loadUpdate, getSort, loadLists
 * (getDoing_AD, pay_list, SvipPrivileArr), loadUser, then showTabs and showNotice. The results are
 * stored in application statics that other screens read. Every step after getConf goes through
 * load(), which signs the request and sends any exception or network error to retry, where the
 * user either reruns that step or leaves. The fragment fields stay null until showTabs, so the
 * receiver, onClick and onResume check task before using them.
 */
package com.taltetix.parttime.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.liulishuo.filedownloader.FileDownloader;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.fragment.doing;
import com.taltetix.parttime.fragment.shequ;
import com.taltetix.parttime.fragment.task;
import com.taltetix.parttime.fragment.user;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.systemUtils;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.loadDialog;
import com.taltetix.parttime.view.serviceTextDialog;
import com.taltetix.parttime.view.uploadDialog;
import com.tencent.tauth.Tencent;

import java.util.Map;

public class acHome extends FragmentActivity implements View.OnClickListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;
    private task task;
    private doing doing;
    private shequ shequ;
    private user user;
    private Fragment current;
    /**
     * Tab views, in the same order as the fragments array built in onClick: task, doing, shequ,
     * user.
     */
    private TextView[] tabs;
    private BroadcastReceiver receiver;

    /**
     * Lets a step throw, so a failed parse or a null field in the reply reaches the catch in load
     * and becomes a retry prompt instead of a crash.
     */
    private interface Next {
        void on(String json) throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        loadView = new loadDialog(this);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_task), (TextView) findViewById(R.id.tab_doing),
                (TextView) findViewById(R.id.tab_shequ), (TextView) findViewById(R.id.tab_user)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Saved session data is read before any request, so load() can sign with the stored token.
        readPrivateData();
        systemUtils.initWxapi(this);
        application.mTencent = Tencent.createInstance(getString(R.string.qq_app_id), getApplicationContext());
        FileDownloader.setup(this);
        try {
            // showNotice compares this version name with the server version; an empty string is
            // used when it cannot be read.
            application.client_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            application.client_ver = "";
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs when the login-switch broadcast arrives; before the tabs exist it does
                // nothing. user is created together with task in showTabs, so the single check
                // covers both.
                if (task != null) {
                    task.refreshLayout();
                    user.user_refresh();
                    //登录后按用户信息显示受邀绑定
                    user.userInfo();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("com.taltetix.LOGIN_SWITCH"));
        getConf();
    }

    //读取本地保存的数据
    private void readPrivateData() {
        Entity.PrivateData data;
        try {
            // A missing or malformed file, or a null result, leaves every application field at its
            // previous value.
            data = gson.fromJson(funClass.读内部数据(this, "private.json"), Entity.PrivateData.class);
        } catch (Exception e) {
            return;
        }
        if (data == null) {
            return;
        }
        application.live_time = data.live_time;
        application.userid = data.userid;
        application.kwaiuser = data.kwaiuser;
        // token and spreadId fall back to "" rather than null, because loadUser calls
        // token.isEmpty() and load concatenates the token into the ticket.
        application.token = data.token == null ? "" : data.token;
        application.gg_id = data.gg_id;
        application.daili_gg_id = data.daili_gg_id;
        application.lishi_kwaiuser = data.lishi_kwaiuser;
        application.spreadId = data.spreadid == null ? "" : data.spreadid;
        application.channel = data.channel;
        application.zanzhu_tips = data.zanzhu_tips;
        application.small_uid = data.small_uid;
    }

    //获取启动配置
    private void getConf() {
        loadView.show("正在加载..", false);
        httpUtils.sendGet(getString(R.string.config_url), null, new httpUtils.execute() {
            @Override
            public void onSuccess(String json) {
                try {
                    // apiUrl is set here before any later step runs. A null conf throws on the
                    // next line and is caught like bad JSON; retry then gets no step and restarts
                    // getConf.
                    Entity.cosConf conf = gson.fromJson(json, Entity.cosConf.class);
                    application.apiUrl = conf.api_url;
                    application.webUrl = conf.web_url;
                } catch (Exception e) {
                    retry("读取配置失败，是否重试？", null, null, null);
                    return;
                }
                loadUpdate();
            }

            @Override
            public void onError(int code) {
                retry("网络不太好，请检查网络连接(" + code + ")", null, null, null);
            }
        });
    }

    /**
     * Copies the update reply into application fields and only then chains getSort, so the sort
     * list is requested only after that reply has parsed.
     */
    private void loadUpdate() {
        load("listapi.php", "update", new Next() {
            @Override
            public void on(String json) {
                Entity.update u = gson.fromJson(json, Entity.update.class);
                application.ser_gg_id = u.gg_id;
                application.gg_display = u.gg_display;
                application.gg_text = u.gg_text;
                application.ser_daili_gg_id = u.daili_gg_id;
                application.daili_gg_text = u.daili_gg_text;
                application.task_refresh = u.task_refresh;
                application.login_type = u.login_type;
                application.share_data = u.share;
                application.spread = u.spread;
                application.new_regs = u.new_regs;
                application.userExp = u.exp_list;
                application.alipay_str = u.alipay_str;
                application.wxpay_str = u.wxpay_str;
                application.qqpay_str = u.qqpay_str;
                application.app_str = u.app_str;
                application.mianJson = u.mian;
                application.kfqq = u.kfqq;
                application.fansData = u.fansData;
                application.live = u.live;
                application.bd_gifson = u.bd_gifson;
                load("listapi.php", "getSort", new Next() {
                    @Override
                    public void on(String json) {
                        application.sortData = gson.fromJson(json, Entity.getSort.class).data;
                        loadLists();
                    }
                });
            }
        });
    }

    private void loadLists() {
        load("listapi.php", "getDoing_AD", new Next() {
            @Override
            public void on(String json) {
                Entity.getDoing_AD ad = gson.fromJson(json, Entity.getDoing_AD.class);
                application.adData = ad.ad;
                application.doingData = ad.data;
                load("listapi.php", "pay_list", new Next() {
                    @Override
                    public void on(String json) {
                        application.payData = gson.fromJson(json, Entity.pay_list.class).data;
                        load("listapi.php", "SvipPrivileArr", new Next() {
                            @Override
                            public void on(String json) {
                                application.svipPrivileArrs = gson.fromJson(json, Entity.SvipPrivileArr.class).data;
                                loadUser();
                            }
                        });
                    }
                });
            }
        });
    }

    //有保存的令牌时刷新用户信息
    private void loadUser() {
        // Without a saved token, the tabs open at once in guest mode and user_info is not
        // requested.
        if (application.token.isEmpty()) {
            showTabs();
            return;
        }
        load("myuser.php", "user_info", new Next() {
            @Override
            public void on(String json) {
                Entity.user_info info = gson.fromJson(json, Entity.user_info.class);
                if (info.msg) {
                    application.userid = info.userid;
                    application.money = info.money;
                    application.spread_num = info.spread_num;
                    application.spread_money = info.spread_money;
                    application.top_num = info.top_num;
                    application.issc = info.issc;
                    application.daili = info.daili;
                    application.svip_exp = info.svip_exp;
                    // small is cleared before it is refilled, so repeated calls do not duplicate
                    // entries.
                    application.small.clear();
                    application.small.addAll(info.small);
                    if (application.lishi_kwaiuser != null) {
                        // Looks up the current kwaiuser among the saved history; if several
                        // entries match, the last one's name and picture win.
                        for (Entity.lishiKwaiData item : application.lishi_kwaiuser) {
                            if (item.kwaiuser.equals(application.kwaiuser)) {
                                application.username = item.username;
                                application.userPort = item.user_images;
                            }
                        }
                    }
                    // Fills placeholders once per successful login: with token "abc", a kfqq value
                    // "chat?t={token}" becomes "chat?t=abc". jumpUrl gets the userid in the same
                    // way.
                    application.kfqq = application.kfqq.replace("{token}", application.token);
                    application.jumpUrl = application.app_str.jump_url.replace("{userid}", application.userid);
                    application.login = true;
                } else {
                    // A rejected token is cleared in memory, so later requests go out with an
                    // empty token; the tabs are still shown.
                    application.token = "";
                }
                showTabs();
            }
        });
    }

    //签名请求，失败时提示重试
    private void load(final String path, final String id, final Next next) {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        // code and sign are built per call, so a retry of the same step sends fresh values and a
        // new ticket. The ticket covers id, token, code, sign and the user value, in that order.
        String sign = funClass.取随机字符串(false, 32);
        Map<String, String> map = new ArrayMap<>();
        map.put("id", id);
        map.put("token", token);
        map.put("code", code);
        map.put("sign", sign);
        map.put("ticket", funClass.取MD5(id + token + code + sign + fun.getUser(this)));
        httpUtils.sendPost(path, map, new httpUtils.execute() {
            @Override
            public void onSuccess(String json) {
                try {
                    next.on(json);
                } catch (Exception e) {
                    retry("读取数据失败，是否重试？", path, id, next);
                }
            }

            @Override
            public void onError(int code) {
                retry("网络不太好，请检查网络连接(" + code + ")", path, id, next);
            }
        });
    }

    /**
     * path, id and next are captured so that a retry repeats only the failed step; a null next
     * means the failure came from getConf.
     */
    private void retry(String text, final String path, final String id, final Next next) {
        loadView.dismiss();
        // Skips the dialog when the activity is already finishing, so a callback that arrives
        // after exit does not open one.
        if (isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled, so the user must choose. A value of 1 reruns the failed
        // step with the loading dialog shown again; any other value finishes the activity.
        new alertDialog(this).setTitle("提示").setText(text).setConfirmText("重试").setCanelText("退出")
                .setCancelable(false)
                .setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int which, AlertDialog dialog) {
                        dialog.dismiss();
                        if (which != 1) {
                            finish();
                        } else if (next == null) {
                            getConf();
                        } else {
                            loadView.show("正在加载..", false);
                            load(path, id, next);
                        }
                    }
                }).show();
    }

    private void showTabs() {
        loadView.dismiss();
        task = new task();
        doing = new doing();
        shequ = new shequ();
        user = new user();
        // All four fragments go into the same container, with three of them hidden. commitNow
        // applies this at once, so showSmallName below runs on a fragment that is already
        // attached.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, task).add(R.id.content, doing).hide(doing)
                .add(R.id.content, shequ).hide(shequ).add(R.id.content, user).hide(user)
                .commitNow();
        current = task;
        tabs[0].setSelected(true);
        task.showSmallName();
        showNotice();
    }

    //服务器公告与升级提示
    private void showNotice() {
        // The announcement appears only while gg_display is 1 and the saved gg_id differs from the
        // server's. Closing it stores the server id and saves private data, so each announcement
        // shows once.
        if (application.gg_display == 1 && application.gg_id != application.ser_gg_id) {
            new serviceTextDialog(this).setOnClickListener(new serviceTextDialog.OnClickListener() {
                @Override
                public void exit(Dialog dialog) {
                    dialog.dismiss();
                    application.gg_id = application.ser_gg_id;
                    application.SavePrivateData(acHome.this);
                }
            }).show(application.gg_text);
        }
        // The version check runs independently of the announcement, so both dialogs can appear
        // together.
        if (systemUtils.isNewer(application.app_str.service_ver, application.client_ver)) {
            new uploadDialog(this).setExitOnClickListener(new uploadDialog.OnClickListener() {
                @Override
                public void exit(Dialog dialog) {
                    dialog.dismiss();
                }
            }).show(application.app_str);
        }
    }

    @Override
    public void onClick(View v) {
        // The array is built on each click because the fields are null until showTabs; index i
        // pairs tabs[i] with fragments[i].
        Fragment[] fragments = {task, doing, shequ, user};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(tabs[i] == v);
            // Switching waits for showTabs (task non-null) and skips the tab that is already
            // current, but the selection highlight still moves.
            if (tabs[i] == v && task != null && fragments[i] != current) {
                getSupportFragmentManager().beginTransaction().hide(current).show(fragments[i]).commitNow();
                current = fragments[i];
            }
        }
        //用户中心显示最新积分
        if (current == user && application.login) {
            // Runs on each tap of the user tab while logged in, even when that tab was already
            // showing.
            user.userInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs before the startup chain finishes, while the fragments are still
        // null.
        if (task != null) {
            task.taskSuccessVerfit();
            task.showSmallName();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }
}
