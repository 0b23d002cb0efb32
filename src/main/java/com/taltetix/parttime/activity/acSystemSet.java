/*
 * Settings screen with two rows: a version check and image-cache clearing. Tapping row 0 shows the
 * loading dialog and posts an update request. The reply is stored in application.app_str, and when
 * systemUtils.isNewer reports the server version as newer than application.client_ver, an upload
 * dialog shows it. Tapping row 1 clears Glide's memory cache on the main thread and its disk cache
 * on a worker thread, then refreshes the size shown in row 1 back on the UI thread. The loading
 * dialog opened for each action is dismissed in every callback that follows it.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.system_set_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.utils.systemUtils;
import com.taltetix.parttime.view.loadDialog;
import com.taltetix.parttime.view.uploadDialog;

import java.io.File;
import java.util.Map;

/**
 * 软件设置：版本与检查更新、清除图片缓存
 */
public class acSystemSet extends Activity implements View.OnClickListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;
    private system_set_adapter adapter;
    //glideCache 的图片缓存目录
    private String cachePath = funClass.SD卡路径() + "/Android/data/com.taltetix.parttime/cache/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);
        statusUtils.setTitle(this, "软件设置");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);
        loadView = new loadDialog(this);

        adapter = new system_set_adapter(this);
        // Row order matters: the click switch treats position 0 as the update check and position 1
        // as cache clearing, and clearCache refreshes subtitle index 1.
        adapter.addData("检查更新", "当前版本 " + application.client_ver, 10);
        adapter.addData("清除图片缓存", cacheSize(), 10);
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        loadView.show("正在检查更新..", true);
                        update();
                        break;
                    case 1:
                        clearCache();
                        break;
                }
            }
        });
    }

    //向服务器取最新的版本信息
    private void update() {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        String ticket = funClass.取MD5("update" + token + code + sign + fun.getUser(this));

        Map<String, String> params = new ArrayMap<>();
        params.put("id", "update");
        params.put("token", token);
        params.put("code", code);
        params.put("sign", sign);
        params.put("ticket", ticket);

        httpUtils.sendPost("listapi.php", params, new httpUtils.execute() {
            @Override
            public void onSuccess(String msg) {
                // The dialog is dismissed before parsing, so a bad response cannot leave it open;
                // a parse failure then returns without a message.
                loadView.dismiss();
                Entity.update update;
                try {
                    update = gson.fromJson(msg, Entity.update.class);
                } catch (Exception e) {
                    return;
                }
                // The reply is stored globally before the version check, so it is kept even when
                // no dialog is shown.
                application.app_str = update.app_str;
                // When isNewer returns false, the user is told the app is current and no dialog
                // opens.
                if (!systemUtils.isNewer(application.app_str.service_ver, application.client_ver)) {
                    application.MToast(acSystemSet.this, "当前已是最新版本");
                    return;
                }
                // The exit button only closes the dialog, and the dialog is given the whole
                // app_str to display.
                new uploadDialog(acSystemSet.this).setExitOnClickListener(new uploadDialog.OnClickListener() {
                    @Override
                    public void exit(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show(application.app_str);
            }

            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                application.MToast(acSystemSet.this, "请求失败(" + errorNo + ")，请稍后再试");
            }
        });
    }

    //清除 Glide 的磁盘缓存（须在子线程）与内存缓存
    private void clearCache() {
        loadView.show("正在清除..", false);
        // Glide's disk clearing does blocking file work and must not run on the main thread, so
        // only the memory cache is cleared here and the disk cache is cleared on the worker below.
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(acSystemSet.this).clearDiskCache();
                // Views and toasts must be touched on the UI thread, so the result is posted back.
                // cacheSize runs after the delete, so row 1 shows the new size.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadView.dismiss();
                        adapter.setSubTitle(1, cacheSize());
                        application.MToast(acSystemSet.this, "图片缓存已清除");
                    }
                });
            }
        }).start();
    }

    private String cacheSize() {
        long size = 0;
        File[] files = new File(cachePath).listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        // Bytes become megabytes by dividing by 1024 twice, with two decimals: 3,145,728 bytes
        // gives 3.00MB. A missing or unreadable folder makes listFiles return null, which shows
        // 0.00MB.
        return String.format("%.2fMB", size / 1024.0 / 1024.0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_layout) {
            finish();
        }
    }
}
