/*
 * Loads the current round of a points raffle and the user's own entries, and lets the user buy
 * entries or switch to another round. getTreasure and userTreasure each post a signed request and
 * pass the body to getTreasureJson or userTreasureJson, which fill the header views and the two
 * lists. The latest successful round is kept in data, and tid carries the round id into the next
 * request. tid is set from each successful reply and replaced by data.toTid when the change button
 * is tapped. Both requests are sent again when the HTTP code is 302, or when the reply has code
 * 1100, in which case the path comes from the reply's rand field.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.treasure_adapter;
import com.taltetix.parttime.adapter.user_treasure_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.addTreasureDialog;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;

import de.hdodenhof.circleimageview.CircleImageView;

//积分夺宝：由福利页按 act_name 打开
public class acTreasure extends Activity implements View.OnClickListener {

    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;

    private treasure_adapter adapter;
    private user_treasure_adapter user_adapter;

    private ImageView images;
    private TextView name, treasure_money, people, winner, change;
    private CircleImageView winner_images;
    private LinearLayout winner_layout;
    private ProgressBar progress;

    /**
     * The last successfully loaded round. It is null until the first load succeeds, and until then
     * the change and entry buttons do nothing.
     */
    private Entity.getTreasure data;
    /**
     * Round id sent with getTreasure and included in its ticket; it starts at 0 for the first
     * load.
     */
    private int tid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure);
        statusUtils.setStatus(this, true);
        statusUtils.setTitle(this, "积分夺宝");

        // Built in code and added to the title bar, so onClick matches it by reference rather than
        // by id.
        change = new TextView(this);
        change.setText("换一个");
        change.setTextColor(Color.WHITE);
        change.setPadding(20, 0, 20, 0);
        statusUtils.addRightView(this, change);

        loadView = new loadDialog(this, 0);

        images = (ImageView) findViewById(R.id.images);
        name = (TextView) findViewById(R.id.name);
        treasure_money = (TextView) findViewById(R.id.treasure_money);
        people = (TextView) findViewById(R.id.people);
        winner = (TextView) findViewById(R.id.winner);
        winner_images = (CircleImageView) findViewById(R.id.winner_images);
        winner_layout = (LinearLayout) findViewById(R.id.winner_layout);
        progress = (ProgressBar) findViewById(R.id.progress);

        // The image comes from the opening screen through the doing_images extra.
        Glide.with(this).load(getIntent().getStringExtra("doing_images"))
                .error(R.mipmap.ic_images_error)
                .into((ImageView) findViewById(R.id.doing_images));

        adapter = new treasure_adapter(this);
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        user_adapter = new user_treasure_adapter(this);
        ((ListView) findViewById(R.id.user_listview)).setAdapter(user_adapter);

        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        change.setOnClickListener(this);

        // Both requests start together, but only getTreasure shows the loading dialog.
        getTreasure("");
        userTreasure("");
    }

    @Override
    public void onClick(View v) {
        if (v == change) {
            if (data != null) {
                // Switching rounds loads the id the server supplied as toTid; with no data yet,
                // the tap is ignored.
                tid = data.toTid;
                getTreasure("");
            }
            return;
        }
        switch (v.getId()) {
            case R.id.exit:
                finish();
                break;
            case R.id.button:
                // Example for the dialog below: in a round of 50 people with 20 entries taken, the
                // user may enter at most 30 shares at treasure_money points each.
                if (data == null) {
                    return;
                }
                //最多参与本期剩余的份数
                new addTreasureDialog(this, data.people - data.current_people, data.treasure_money, data.tid)
                        .setViewClick(new addTreasureDialog.ViewClick() {
                            @Override
                            public void success() {
                                // After a successful entry, both the round and the user's entry
                                // list reload so counts and entries stay current.
                                getTreasure("");
                                userTreasure("");
                            }
                        }).show();
                break;
        }
    }

    //当前一期的夺宝
    private void getTreasure(String rand) {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // Unlike userTreasure's ticket, this one includes tid, placed right after the request id.
        String ticket = funClass.取MD5("getTreasure" + tid + token + code + sign + fun.getUser(this));
        // A rand shorter than 5 characters, including the empty string every normal call passes,
        // keeps the default myuser.php. A longer rand is used as the path after apiUrl.
        String url = rand.length() < 5 ? "myuser.php" : rand;
        // Shown on every attempt, retries included, and dismissed in getTreasureJson or onError.
        loadView.show(null, true);
        OkGo.<String>post(application.apiUrl + url)
                .params("id", "getTreasure")
                .params("tid", tid)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 302) {
                            // A 302 status restarts the request from the default path with the
                            // same tid.
                            getTreasure("");
                        } else {
                            getTreasureJson(response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        application.MToast(acTreasure.this, "加载失败，请检查网络连接(" + response.code() + ")");
                    }
                });
    }

    private void getTreasureJson(String json) {
        // Dismissed first, so every exit path below, success or failure, closes the dialog.
        loadView.dismiss();
        Entity.getTreasure model;
        try {
            model = gson.fromJson(json, Entity.getTreasure.class);
        } catch (Exception e) {
            application.MToast(this, "加载失败，请重试一次");
            return;
        }
        // Gson returns null rather than throwing for an empty body, so null needs its own check.
        if (model == null) {
            application.MToast(this, "加载失败，请重试一次");
            return;
        }
        if (!model.msg) {
            if (model.code == 1100) {
                Log.i("c", "protect");
                // Code 1100 retries with rand minus its first character as the path. A 6-character
                // rand gives a 5-character path that is used, while a 5-character rand leaves 4
                // characters and falls back to myuser.php.
                getTreasure(model.rand.substring(1));
            } else {
                application.MToast(this, model.content);
            }
            return;
        }
        // data and tid change only on success, so after a failed load the buttons still act on the
        // previous round.
        data = model;
        tid = model.tid;

        Glide.with(this).load(model.images).placeholder(R.mipmap.ic_images_load)
                .error(R.mipmap.ic_images_error)
                .into(images);
        name.setText(model.name + "（" + model.content + "）");
        treasure_money.setText("每次参与需要" + model.treasure_money + "积分");
        people.setText("已参与" + model.current_people + "/" + model.people + "人次，我已参与" + model.u_people + "次");
        // The bar counts entries: 20 of 50 taken fills two fifths of it.
        progress.setMax(model.people);
        progress.setProgress(model.current_people);

        //上一期开奖后显示中奖用户
        if (model.opener == 1 && model.winner != null) {
            winner_layout.setVisibility(View.VISIBLE);
            Glide.with(this).load(model.winner.userImages).error(R.mipmap.ic_user_mr).into(winner_images);
            winner.setText("上期中奖：" + model.winner.username);
        } else {
            winner_layout.setVisibility(View.GONE);
        }

        // The list is rebuilt from people_data on every load and refreshed once after all items
        // are added.
        adapter.clearData();
        for (Entity.treasureList item : model.people_data) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    //我参与的夺宝
    private void userTreasure(String rand) {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // This ticket leaves out tid, so the request is the same whichever round is shown.
        String ticket = funClass.取MD5("userTreasure" + token + code + sign + fun.getUser(this));
        String url = rand.length() < 5 ? "myuser.php" : rand;
        // Only onSuccess is overridden, so a failed request leaves the list as it was and shows no
        // message.
        OkGo.<String>post(application.apiUrl + url)
                .params("id", "userTreasure")
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 302) {
                            userTreasure("");
                        } else {
                            userTreasureJson(response.body().toString());
                        }
                    }
                });
    }

    private void userTreasureJson(String json) {
        Entity.userTreasure model;
        try {
            model = gson.fromJson(json, Entity.userTreasure.class);
        } catch (Exception e) {
            return;
        }
        if (model == null) {
            return;
        }
        // Failures are silent here, except code 1100, which retries through rand the same way
        // getTreasureJson does.
        if (!model.msg) {
            if (model.code == 1100) {
                userTreasure(model.rand.substring(1));
            }
            return;
        }
        // The list is replaced completely by data on each successful reply.
        user_adapter.clearData();
        for (Entity.userTreasureArr item : model.data) {
            user_adapter.add(item);
        }
        user_adapter.notifyDataSetChanged();
    }
}
