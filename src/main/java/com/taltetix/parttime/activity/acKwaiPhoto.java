/*
 * Fetches the signed-in user's published works into a grid and, when one is tapped, opens an order
 * screen for it. onCreate wires the grid click and calls getPhoto, whose signed POST result goes
 * to getPhotoJson. The grid gets an adapter over photo.data only after that parse succeeds, so the
 * click handler can index photo.data by position without a null check. The extras sid, title and
 * is_vip come from the launching intent and are either passed on or used to pick the target
 * screen.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.kwai_photo_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;

import java.util.Map;

//选择作品：点击作品进入下单页面（is_vip为1时VIP下单）
public class acKwaiPhoto extends Activity {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;
    private GridView gridview;
    /**
     * Parsed response; photo.data is the same list handed to kwai_photo_adapter, so a grid
     * position indexes it directly.
     */
    private Entity.kwaiPhoto photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kwai_photo);
        statusUtils.setTitle(this, getIntent().getStringExtra("title"));
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getIntent();
                Intent i = new Intent();
                i.putExtra("sid", intent.getStringExtra("sid"));
                i.putExtra("title", intent.getStringExtra("title"));
                i.putExtra("photoId", photo.data.get(position).photoId);
                i.putExtra("photoImages", photo.data.get(position).images);
                // is_vip reads as 0 when absent, so only an explicit 1 opens acSubscribe; any
                // other value opens acHSubscribe.
                i.setClass(acKwaiPhoto.this, intent.getIntExtra("is_vip", 0) == 1 ? acSubscribe.class : acHSubscribe.class);
                startActivity(i);
            }
        });
        loadView = new loadDialog(this);
        getPhoto();
    }

    private void getPhoto() {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // ticket is 取MD5 over the action name, token, code, sign and fun.getUser(this), joined in
        // that order; code and sign are fresh on each call, so ticket differs each time.
        String ticket = funClass.取MD5("getKwaiPhoto" + token + code + sign + fun.getUser(this));

        Map<String, String> map = new ArrayMap<String, String>();
        map.put("id", "getKwaiPhoto");
        map.put("token", token);
        map.put("code", code);
        map.put("sign", sign);
        map.put("ticket", ticket);
        loadView.show("正在获取作品..", true);
        httpUtils.sendPost("listapi.php", map, new httpUtils.execute() {
            @Override
            public void onSuccess(String response) {
                getPhotoJson(response);
            }

            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                application.alert(acKwaiPhoto.this, "获取作品失败，请检查网络连接(" + errorNo + ")", true);
            }
        });
    }

    private void getPhotoJson(String json) {
        // Dismissed first so that every exit path below, including a parse failure, closes the
        // dialog shown in getPhoto.
        loadView.dismiss();
        try {
            photo = gson.fromJson(json, Entity.kwaiPhoto.class);
        } catch (Exception e) {
            application.alert(this, "读取作品失败，请重试", true);
            return;
        }
        // Gson returns null rather than throwing for empty input, which is why this case is
        // checked apart from the catch.
        if (photo == null) {
            application.alert(this, "读取作品失败-2，请重试", true);
            return;
        }
        // A false msg shows the server's content text as is and leaves the grid without an
        // adapter.
        if (!photo.msg) {
            application.alert(this, photo.content, true);
            return;
        }
        if (photo.data == null || photo.data.size() < 1) {
            application.alert(this, "你还没有发布过作品", true);
            return;
        }
        gridview.setAdapter(new kwai_photo_adapter(this, photo.data));
    }
}
