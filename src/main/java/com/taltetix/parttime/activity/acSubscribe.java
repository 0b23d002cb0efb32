/*
 * A VIP order screen: it loads the detail of the item "sid" through listapi.php, builds input
 * fields from the detail's edit entries, takes a typed quantity and a list of custom comments, and
 * posts the order to order/h_commpay.php. detail stays null until a detail response succeeds; both
 * the live total and the order button check it first. The comment list is filled from two dialogs
 * and redrawn by showComms. orderId is protected, so a subclass can reuse the whole flow and
 * change only the id that is sent and hashed.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.addCustomizeCommDialog;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.fenleicommDialog;
import com.taltetix.parttime.view.loadDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//VIP下单：业务详情、数量、填写项、自定义评论（acHSubscribe为普通下单）
public class acSubscribe extends Activity implements View.OnClickListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;
    /**
     * Both come from the intent. sid is used in both requests, while photoId appears only in the
     * order request and its ticket.
     */
    private String sid, photoId;
    private Entity.CommDeteilA detail;
    private TextView name, price, money, introduction, total, comm_text;
    private EditText number;
    private LinearLayout edit_layout, comm_layout;
    /**
     * Each EditText built from the detail is kept here, tagged with its bz name; sendOrder reads
     * the tags to build the edit map.
     */
    private List<EditText> edits = new ArrayList<>();
    /**
     * Comments collected from both dialogs, in the order they were added; duplicates are kept.
     */
    private List<String> comms = new ArrayList<>();

    /**
     * 下单请求：VIP订单
     */
    protected String orderId() {
        // The returned string is sent as "id" and forms the first part of the order ticket.
        return "svip_comm";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        statusUtils.setTitle(this, getIntent().getStringExtra("title"));
        statusUtils.setStatus(this, true);
        sid = getIntent().getStringExtra("sid");
        photoId = getIntent().getStringExtra("photoId");

        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        money = (TextView) findViewById(R.id.money);
        introduction = (TextView) findViewById(R.id.introduction);
        total = (TextView) findViewById(R.id.total);
        comm_text = (TextView) findViewById(R.id.comm_text);
        number = (EditText) findViewById(R.id.number);
        edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
        comm_layout = (LinearLayout) findViewById(R.id.comm_layout);

        findViewById(R.id.exit_layout).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        findViewById(R.id.add_comm).setOnClickListener(this);
        findViewById(R.id.fenlei_comm).setOnClickListener(this);
        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The null check is needed because cost() reads detail.price; typing before the
                // detail loads simply leaves the total unchanged.
                if (detail != null) {
                    total.setText("合计：" + cost() + "积分");
                }
            }
        });
        // The header image comes from the intent extra "photoImages", not from the detail
        // response.
        Glide.with(this).load(getIntent().getStringExtra("photoImages")).placeholder(R.mipmap.ic_images_load).error(R.mipmap.ic_images_error).into((ImageView) findViewById(R.id.images));

        loadView = new loadDialog(this);
        getDetail();
    }

    /**
     * Blank or non-numeric text, or a number outside the int range, makes parseInt throw, so the
     * quantity reads as 0.
     */
    private int num() {
        try {
            return Integer.parseInt(number.getText().toString());
        } catch (Exception e) {
            return 0;
        }
    }

    private int cost() {
        // For example, a quantity of 3 at price "2.5" gives 7.5, which rounds up to 8 points.
        return (int) Math.ceil(num() * Double.parseDouble(detail.price));
    }

    private void getDetail() {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // The ticket concatenates "CommDeteil", sid, token, code, sign and fun.getUser in that
        // order.
        String ticket = funClass.取MD5("CommDeteil" + sid + token + code + sign + fun.getUser(this));

        Map<String, String> map = new ArrayMap<String, String>();
        map.put("id", "CommDeteil");
        map.put("sid", sid);
        map.put("token", token);
        map.put("code", code);
        map.put("sign", sign);
        map.put("ticket", ticket);
        loadView.show(null, true);
        httpUtils.sendPost("listapi.php", map, new httpUtils.execute() {
            @Override
            public void onSuccess(String response) {
                getDetailJson(response);
            }

            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                application.alert(acSubscribe.this, "加载失败，请检查网络连接(" + errorNo + ")", true);
            }
        });
    }

    private void getDetailJson(String json) {
        loadView.dismiss();
        Entity.CommDeteilA d;
        try {
            d = gson.fromJson(json, Entity.CommDeteilA.class);
        } catch (Exception e) {
            application.alert(this, "读取数据失败，请重试", true);
            return;
        }
        if (d == null) {
            application.alert(this, "读取数据失败-2，请重试", true);
            return;
        }
        if (!d.msg) {
            application.alert(this, d.content, true);
            return;
        }
        detail = d;
        name.setText(d.name);
        price.setText("单价：" + d.price + "积分/" + d.unit);
        money.setText("我的积分：" + d.u_money);
        introduction.setText(d.introduction);
        number.setHint("下单数量，最少" + d.min_num + d.unit);
        // type comm：自定义评论；其它为填写项（123为数字）
        for (Entity.CommDeteilEdit e : d.edit) {
            // A comm entry creates no EditText. It only reveals comm_layout, and that visibility
            // later decides whether comments are required.
            if (e.type.equals("comm")) {
                comm_layout.setVisibility(View.VISIBLE);
                continue;
            }
            EditText edit = new EditText(this);
            edit.setHint(e.hint);
            edit.setTag(e.bz);
            // setLines fixes the height at e.height lines, where acSqCommDetails sets only a
            // minimum.
            edit.setLines(e.height);
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(e.length)});
            if (e.type.equals("123")) {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            edit_layout.addView(edit);
            edits.add(edit);
        }
        // The literal is on the left, so a null status also counts as stopped. The form is still
        // built, and only the alert is added.
        if (!"1".equals(d.status)) {
            application.alert(this, d.stop_str, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_layout:
                finish();
                break;
            case R.id.add_comm:
                new addCustomizeCommDialog(this).setViewClick(new addCustomizeCommDialog.ViewClick() {
                    @Override
                    public void success(String content) {
                        comms.add(content);
                        // showComms rebuilds the whole text after every addition.
                        showComms();
                    }
                }).show();
                break;
            case R.id.fenlei_comm:
                new fenleicommDialog(this).setViewClick(new fenleicommDialog.ViewClick() {
                    @Override
                    public void success(List<String> value) {
                        comms.addAll(value);
                        showComms();
                    }
                }).show();
                break;
            case R.id.button:
                if (detail == null) {
                    return;
                }
                // min_num is a string and is parsed here. Because a blank quantity reads as 0, it
                // fails this check whenever min_num is at least 1.
                if (num() < Integer.parseInt(detail.min_num)) {
                    application.alert(this, "下单数量不能少于" + detail.min_num + detail.unit, false);
                    return;
                }
                // Comments are required only when some edit entry had type comm.
                if (comm_layout.getVisibility() == View.VISIBLE && comms.size() < 1) {
                    application.alert(this, "请至少添加一条评论", false);
                    return;
                }
                sendOrder();
                break;
        }
    }

    private void showComms() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < comms.size(); i++) {
            // For example, the comments ["a", "b"] give "1. a\n2. b", with no trailing newline.
            s.append(i + 1).append(". ").append(comms.get(i)).append(i < comms.size() - 1 ? "\n" : "");
        }
        comm_text.setText(s.toString());
    }

    private void sendOrder() {
        Map<String, String> edit = new ArrayMap<String, String>();
        for (EditText e : edits) {
            // Each value is stored under its bz tag as typed, with no trimming and no check for
            // empty fields.
            edit.put((String) e.getTag(), e.getText().toString());
        }
        // 评论逐条Base64，互动大厅匹配时再解码
        List<String> cust = new ArrayList<>();
        for (String c : comms) {
            // Each comment is converted to UTF-8 bytes, and NO_WRAP keeps its encoding free of
            // line breaks.
            cust.add(android.util.Base64.encodeToString(c.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP));
        }
        String id = orderId();
        String num = Integer.toString(num());
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // This ticket ends with fun.getShop rather than fun.getUser. It covers photoId and num but
        // not the edit or customize JSON.
        String ticket = funClass.取MD5(id + sid + photoId + num + token + code + sign + fun.getShop(this));

        Map<String, String> map = new ArrayMap<String, String>();
        map.put("id", id);
        map.put("sid", sid);
        map.put("photoId", photoId);
        map.put("num", num);
        // edit is sent as a JSON object from bz name to text, and customize as a JSON array of the
        // encoded comments.
        map.put("edit", gson.toJson(edit));
        map.put("customize", gson.toJson(cust));
        map.put("token", token);
        map.put("code", code);
        map.put("sign", sign);
        map.put("ticket", ticket);
        loadView.show("正在下单..", false);
        httpUtils.sendPost("order/h_commpay.php", map, new httpUtils.execute() {
            @Override
            public void onSuccess(String response) {
                sendOrderJson(response);
            }

            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                application.alert(acSubscribe.this, "下单失败，请检查网络连接(" + errorNo + ")", false);
            }
        });
    }

    private void sendOrderJson(String json) {
        loadView.dismiss();
        Entity.message message;
        try {
            message = gson.fromJson(json, Entity.message.class);
        } catch (Exception e) {
            application.alert(this, "下单失败，请稍后再试", false);
            return;
        }
        if (message == null) {
            application.alert(this, "下单失败-2，请稍后再试", false);
            return;
        }
        if (!message.msg) {
            // Code 8000 is the shortfall case. The dialog shows message.cha and, on which == 1,
            // opens acPay.
            if (message.code == 8000) {
                //余额不足
                new alertDialog(this).setTitle("余额不足").setText("您的剩余积分不够，还差" + message.cha + "积分，是否需要获取更多积分？").setConfirmText("确定").setCanelText("取消").setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int which, AlertDialog dialog) {
                        dialog.dismiss();
                        if (which == 1) {
                            Intent i = new Intent();
                            i.setClass(acSubscribe.this, acPay.class);
                            startActivity(i);
                        }
                    }
                }).show();
            } else {
                application.alert(this, message.content, false);
            }
        } else {
            // Success is only reported with the server's message; unlike acSqCommDetails, the
            // local balance is not changed here.
            application.alert(this, message.content, true);
        }
    }
}
