/*
 * Shows one community service item, identified by the intent extra "sid", lets the user pick an
 * order quantity from a grid, collects the required text fields and places an order paid in
 * points. onCreate calls getDetails, which posts sqCommDetails; getDetailsJson then fills the
 * views, builds the quantity adapter and, only when status is 1, the input form. The button runs
 * sendOrderCheck, then a confirmation dialog, then sendOrder and finally sendOrderJson. position,
 * key, edit_views and bz are shared state: position marks the selected grid cell, and the other
 * three are filled together by addEditForm so that index i of each refers to the same field. A
 * successful order subtracts the locally computed cost from application.money.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.shequ_commnum_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.gridViewForScr;
import com.taltetix.parttime.view.loadDialog;
import com.taltetix.parttime.view.setCustNumberDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//社区业务详情，选择数量并下单
public class acSqCommDetails extends Activity implements View.OnClickListener {

    /**
     * Read once from the intent. It is sent with both requests and is part of both tickets.
     */
    private String sid;
    /**
     * Stays null until a details response parses with msg true; everything triggered after loading
     * assumes it is set.
     */
    private Entity.sqCommDetails data;

    private ImageView images;
    private TextView name;
    private TextView price;
    private TextView u_money;
    private TextView desc;
    private TextView money;
    private gridViewForScr gridview;
    private LinearLayout edit_layout;
    private Button button;

    private shequ_commnum_adapter adapter;
    /**
     * While this is -1, sendOrderCheck refuses to order. getCost reads adapter.getData(position),
     * so it is only reached after a cell has been selected.
     */
    private int position = -1;//选中的数量位置

    /**
     * key holds each field's bz name in form order, edit_views holds the matching EditText, and bz
     * maps each name to its value. Because bz is a LinkedHashMap, the JSON it produces keeps form
     * order.
     */
    private List<String> key = new ArrayList<>();
    private List<EditText> edit_views = new ArrayList<>();
    private Map<String, String> bz = new LinkedHashMap<>();

    private funna fun = new funna();
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private loadDialog loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sq_comm_details);
        statusUtils.setStatus(this, true);
        statusUtils.setTitle(this, getIntent().getStringExtra("title"));

        sid = getIntent().getStringExtra("sid");

        images = (ImageView) findViewById(R.id.images);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        u_money = (TextView) findViewById(R.id.u_money);
        desc = (TextView) findViewById(R.id.desc);
        money = (TextView) findViewById(R.id.money);
        gridview = (gridViewForScr) findViewById(R.id.gridview);
        edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
        button = (Button) findViewById(R.id.button);

        findViewById(R.id.exit).setOnClickListener(this);
        button.setOnClickListener(this);

        loadView = new loadDialog(this, 0.3f);
        getDetails();
    }

    /**
     * 获取业务详情
     */
    private void getDetails() {
        String id = "sqCommDetails";
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // The ticket concatenates id, sid, token, code, sign and fun.getUser in that order before
        // funClass.取MD5.
        String ticket = funClass.取MD5(id + sid + token + code + sign + fun.getUser(this));
        loadView.show(null, true);

        OkGo.<String>post(application.apiUrl + "order/sq_order.php")
                .params("id", id)
                .params("sid", sid)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The loading dialog is dismissed inside getDetailsJson, not here.
                        getDetailsJson(response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        application.alert(acSqCommDetails.this, "载入业务失败，请检查网络连接(" + response.code() + ")", true);
                    }
                });
    }

    private void getDetailsJson(String json) {
        // The dialog is dismissed first, so every exit path below leaves it hidden.
        loadView.dismiss();
        try {
            data = gson.fromJson(json, Entity.sqCommDetails.class);
        } catch (Exception e) {
            application.alert(this, "读取业务信息失败，请稍后再试", true);
            return;
        }
        if (data == null) {
            application.alert(this, "读取业务信息失败-2，请稍后再试", true);
            return;
        }
        if (!data.msg) {
            application.alert(this, data.content, true);
            return;
        }

        // The server's balance overwrites the shared application.money, which sendOrderJson later
        // reduces after a successful order.
        application.money = data.u_money;
        Glide.with(this).load(data.images).placeholder(R.mipmap.ic_images_load)
                .error(R.mipmap.ic_images_error).into(images);
        name.setText(data.name);
        price.setText("单价：" + data.price + "积分/" + data.unit);
        u_money.setText("当前积分：" + application.money);
        desc.setText(funClass.toHtml(this, data.desc));

        // data.price is a string in the entity and is parsed to a double here; getCost parses it
        // the same way.
        adapter = new shequ_commnum_adapter(this, data.unit, Double.parseDouble(data.price));
        gridview.setAdapter(adapter);
        adapter.add(data.select);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // A normal cell is selected at once. A custom cell opens a dialog bounded by
                // min_num and max_num, and position changes only when a number is confirmed, so
                // dismissing the dialog keeps the previous selection.
                if (!adapter.getData(i).cust) {
                    adapter.setItemStatus(i, true);
                    position = i;
                    showMoney();
                    return;
                }
                //自定义数量
                new setCustNumberDialog(acSqCommDetails.this)
                        .setTitle("自定义数量")
                        .setHint("请输入" + data.min_num + "~" + data.max_num + "之间的数量")
                        .setButtonTitle("确定")
                        .setMinNumber(data.min_num)
                        .setMaxNumber(data.max_num)
                        .setViewClick(new setCustNumberDialog.ViewClick() {
                            @Override
                            public void success(int number) {
                                // The typed number is stored in cell i, and getCost and getNum
                                // read it from there.
                                adapter.setCustData(i, number);
                                position = i;
                                showMoney();
                            }
                        }).show();
            }
        });

        // Only status 1 can be ordered; any other status shows error_str on the disabled button.
        if (data.status == 1) {
            addEditForm();
        } else {
            button.setEnabled(false);
            button.setText(data.error_str);
        }
    }

    /**
     * One EditText per edit entry: length caps the input, height is the minimum number of lines, type "123"
     * allows digits only.
     */
    private void addEditForm() {
        // Each field's bz name is put into bz with an empty value, so every key is present in the
        // JSON even before validation fills it. Iterating data.edit in order keeps key, edit_views
        // and bz aligned.
        for (int i = 0; i < data.edit.size(); i++) {
            EditText edit = new EditText(this);
            // The view must be added before getLayoutParams is called. Until the LinearLayout
            // assigns default LinearLayout.LayoutParams, getLayoutParams returns null and the cast
            // and field writes below would fail.
            edit_layout.addView(edit);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) edit.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Leaves a 3 dp gap below each field, converted to pixels by funClass.dp转px.
            layoutParams.setMargins(0, 0, 0, funClass.dp转px(this, 3));
            edit.setLayoutParams(layoutParams);

            edit.setTextSize(14);
            edit.setBackgroundResource(R.drawable.bg_shop_edit);
            edit.setTextColor(getResources().getColor(R.color.fontColor));
            edit.setHint(data.edit.get(i).hint);
            edit.setMinLines(data.edit.get(i).height);
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(data.edit.get(i).length)});
            if (data.edit.get(i).type.equals("123")) {
                // Restricts typing to the digits 0 to 9; fields of any other type accept free
                // text.
                edit.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
            }

            bz.put(data.edit.get(i).bz, "");
            key.add(data.edit.get(i).bz);
            edit_views.add(edit);
        }
    }

    /**
     * A fixed money is the price of a preset; otherwise number × price, rounded up, as the adapter shows.
     */
    private int getCost() {
        // For example, a preset with money 0, number 3 and price "2.5" gives 3 × 2.5 = 7.5, which
        // rounds up to a cost of 8.
        Entity.sqCommDetailsSelect select = adapter.getData(position);
        // A non-zero money on the cell overrides the computed product; zero means the cost is
        // computed.
        if (select.money != 0) {
            return select.money;
        }
        return (int) Math.ceil(select.number * Double.parseDouble(data.price));
    }

    private void showMoney() {
        money.setText("需要 " + getCost() + " 积分");
    }

    private void sendOrderCheck() {
        if (position < 0) {
            application.MToast(this, "请先选择下单数量");
            return;
        }
        int i = 0;
        for (; i < edit_views.size(); i++) {
            // Every space is removed, inner ones included, so a field of only spaces counts as
            // empty, and the stored value has no spaces.
            String content = edit_views.get(i).getText().toString().replace(" ", "");
            if (content.length() < 1) {
                edit_views.get(i).requestFocus();
                edit_views.get(i).setError(edit_views.get(i).getHint().toString());
                // The loop stops at the first empty field, focuses it and shows its hint as the
                // error. i then stays below the size, which the check below uses to abort.
                break;
            }
            // Fields before an empty one may already be written into bz. The next attempt
            // overwrites them.
            bz.put(key.get(i), content);
        }
        if (i < edit_views.size()) {
            return;
        }
        // The quantity of the selected cell is captured as final for the dialog callback and sent
        // as num.
        final int number = adapter.getNum(position);
        new alertDialog(this)
                .setTitle("确认下单")
                .setText("下单" + data.name + number + data.unit + "，需要" + getCost() + "积分。请仔细检查所填写的信息是否正确，如填错信息导致出现任何问题均不予受理")
                .setCanelText("取消")
                .setConfirmText("下单")
                .setMessageType(alertDialog.LEFT)
                .setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int which, AlertDialog dialog) {
                        dialog.dismiss();
                        // Only which == 1 places the order; any other button just closes the
                        // dialog.
                        if (which == 1) {
                            sendOrder(number, gson.toJson(bz));
                        }
                    }
                })
                .show();
    }

    /**
     * 下单
     */
    private void sendOrder(int number, String edit) {
        String id = "sqCommPay";
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // The ticket includes the number and the edit JSON. The same edit string is sent as the
        // "edit" param, so the hashed and the sent values cannot differ.
        String ticket = funClass.取MD5(id + sid + number + edit + token + code + sign + fun.getUser(this));
        // The cost is captured before the request, so the later deduction uses the amount shown at
        // send time even if the selection changes while waiting.
        final int cost = getCost();
        loadView.show(null, false);

        OkGo.<String>post(application.apiUrl + "order/sq_order.php")
                .params("id", id)
                .params("sid", sid)
                .params("num", Integer.toString(number))
                .params("edit", edit)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        sendOrderJson(response.body().toString(), cost);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        application.MToast(acSqCommDetails.this, "网络不佳，请稍后再尝试下单[" + response.code() + "]");
                    }
                });
    }

    private void sendOrderJson(String json, int cost) {
        loadView.dismiss();
        Entity.message message;
        try {
            message = gson.fromJson(json, Entity.message.class);
        } catch (Exception e) {
            application.MToast(this, "网络不佳，请稍后再尝试下单[TRY]");
            return;
        }
        if (message == null) {
            application.MToast(this, "网络不佳，请稍后再尝试下单[NULL]");
            return;
        }
        if (!message.msg) {
            // Code 8000 is the shortfall case. The dialog shows message.cha and, on which == 1,
            // opens acPay.
            if (message.code == 8000) {//积分不足
                new alertDialog(this).setTitle("余额不足").setText("您的剩余积分不够，还差" + message.cha + "积分，是否需要获取更多积分？")
                        .setConfirmText("确定").setCanelText("取消").setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int which, AlertDialog dialog) {
                        dialog.dismiss();
                        if (which == 1) {
                            Intent intent = new Intent();
                            intent.setClass(acSqCommDetails.this, acPay.class);
                            startActivity(intent);
                        }
                    }
                }).show();
            } else {
                // Any other failure shows the server's content and changes nothing.
                application.alert(this, message.content, false);
            }
            return;
        }
        // The balance is reduced locally, not reloaded; for example, 100 points and a cost of 8
        // leave 92 shown.
        application.money -= cost;
        u_money.setText("当前积分：" + application.money);
        application.MToast(this, message.content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                finish();
                break;
            case R.id.button:
                sendOrderCheck();
                break;
        }
    }
}
