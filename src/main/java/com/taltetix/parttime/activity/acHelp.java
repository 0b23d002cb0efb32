/*
 * Shows the help screen. onCreate fetches help.json under apiUrl with a plain unsigned GET and
 * inflates one name/value row per entry into help_layout. The kefu button runs enterKefu, which
 * decides how to open the support link from a marker inside application.kfqq.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;

import java.util.List;

/**
 * 疑问解答与联系客服
 */
public class acHelp extends Activity implements View.OnClickListener {
    private Gson gson = new Gson();
    private loadDialog loadView;
    private LinearLayout help_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        statusUtils.setTitle(this, "疑问解答");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);
        findViewById(R.id.kefu).setOnClickListener(this);
        help_layout = (LinearLayout) findViewById(R.id.help_layout);

        loadView = new loadDialog(this);
        loadView.show("正在加载..", true);
        OkGo.<String>get(application.apiUrl + "html/help.json").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                loadView.dismiss();
                List<Entity.helpJson> list;
                try {
                    // The TypeToken keeps the List element type, which a plain class literal would
                    // lose. If the body does not parse, the method returns quietly, with the
                    // dialog already closed and no message shown.
                    list = gson.fromJson(response.body(), new TypeToken<List<Entity.helpJson>>() {}.getType());
                } catch (Exception e) {
                    return;
                }
                for (Entity.helpJson item : list) {
                    // Inflating with the parent but with attachToRoot false applies help_layout's
                    // layout params to the row, which is then added explicitly.
                    View view = LayoutInflater.from(acHelp.this).inflate(R.layout.layout_help_item, help_layout, false);
                    ((TextView) view.findViewById(R.id.help_name)).setText(item.name);
                    ((TextView) view.findViewById(R.id.help_value)).setText(item.value);
                    help_layout.addView(view);
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadView.dismiss();
                application.MToast(acHelp.this, "加载数据失败，请检查网络连接(" + response.code() + ")");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_layout:
                finish();
                break;
            case R.id.kefu:
                enterKefu();
                break;
        }
    }

    /**
     * 启动客服，与 shequ.enterKefu 相同：[intent] 打开其他APP，[web] 用内置网页打开
     */
    private void enterKefu() {
        // Markers are checked in order: "[intent]" first, then "[web]". For "[web]chat", acWeb
        // opens "chat" with the title 联系客服; "[intent]chat" and plain "chat" are both opened with
        // ACTION_VIEW on the parsed string, so a value carrying both markers keeps "[web]" in its
        // URL.
        String url;
        if (application.kfqq.contains("[intent]")) {
            url = application.kfqq.replace("[intent]", "");
        } else if (application.kfqq.contains("[web]")) {
            Intent intent = new Intent();
            intent.setClass(this, acWeb.class);
            intent.putExtra("url", application.kfqq.replace("[web]", ""));
            intent.putExtra("title", "联系客服");
            startActivity(intent);
            return;
        } else {
            url = application.kfqq;
        }
        try {
            // If no installed app handles the URI, startActivity throws ActivityNotFoundException,
            // which lands in this catch and shows a toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            application.MToast(this, "启动客服失败，检查你是否安装了微信/手机QQ");
        }
    }
}
